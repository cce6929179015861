/*
 * Robolectric tests of the settings screen. The first test opens it from MainActivity's menu and
 * checks the version and theme summaries, the night mode a theme change sets, the store link that
 * the review entry opens, and the folder picker that the save-location entry starts. The picker is
 * answered with a folder served by FolderDocumentsProvider, so the app's subfolder shows up on
 * disk and the stored URI feeds the summary. The second test blocks that subfolder and checks that
 * no folder is recorded.
 */
package com.lanrinia.tumblrvideodownloader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.FolderDocumentsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings show the save location, theme, review and version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsOpenFromTheMenuWithTheirFourPreferences() throws Exception {
        // Preset so that MainActivity does not start the folder picker on its own (StartTest
        // checks this), and the menu's intent is the started activity read below.
        app.getSharedPreferences("tmd", 0).edit().putBoolean("hasFilePermission", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The intent that MainActivity really sent is what builds the settings activity, so the
        // test follows the menu's actual target.
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The preferences are looked up by key in the fragment held in the container with id
        // settings.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentById(R.id.settings);

        assertEquals("1.4.1", fragment.findPreference("version").getSummary());
        assertEquals("System default", fragment.findPreference("theme").getSummary());
        Preference theme = fragment.findPreference("theme");
        // callChangeListener gives true only when the listener accepts the value; the next two
        // assertions check that it applies the night mode and rewrites the summary.
        assertTrue(theme.callChangeListener("2"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", theme.getSummary());

        fragment.findPreference("review").performClick();
        // String.valueOf turns the intent's data into text, so a missing Uri fails as "null"
        // rather than throwing.
        assertEquals("market://details?id=com.lanrinia.tumblrvideodownloader", String.valueOf(shadowOf(app).getNextStartedActivity().getData()));

        File folder = temporaryFolder.newFolder();
        // The returned tree URI is what the picker's answer carries below.
        Uri tree = FolderDocumentsProvider.register(app, folder);
        fragment.findPreference("download_location").performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The app is expected to create its subfolder through the provider once it receives this
        // result.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        assertTrue(new File(folder, "Tumblr Video Downloader").isDirectory());
        String stored = app.getSharedPreferences("tmd", 0).getString("selectedDirectoryKey", "");
        // The summary is the path part of the stored URI, not the full URI text.
        assertEquals(Uri.parse(stored).getPath(), fragment.findPreference("download_location").getSummary());
    }

    @Test
    public void aFolderWhereTheAppSubfolderCannotBeMadeIsNotKept() throws Exception {
        File folder = temporaryFolder.newFolder();
        // A file holds the subfolder's name, so no subfolder of that name can be made.
        assertTrue(new File(folder, "Tumblr Video Downloader").createNewFile());
        Uri tree = FolderDocumentsProvider.register(app, folder);
        // Built with no intent, straight from Robolectric rather than from the menu.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        fragment.findPreference("download_location").performClick();
        // The provider's createDocument fails here, because mkdir cannot make a folder whose name
        // a file already holds.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));

        // contains checks that the keys were never written, not just that they hold false or empty
        // values.
        assertEquals(false, app.getSharedPreferences("tmd", 0).contains("hasFilePermission"));
        assertEquals(false, app.getSharedPreferences("tmd", 0).contains("selectedDirectoryKey"));
        // Building the activity again checks that it still starts when no folder is stored.
        Robolectric.buildActivity(SettingsActivity.class).setup();
    }
}
