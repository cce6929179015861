/*
 * Robolectric tests of the app's first start. The manifest's launcher intent must name
 * MainActivity, and the application must already have made two notification channels and its Fetch
 * instance. With no hasFilePermission flag, MainActivity starts the folder-tree picker; answering
 * it with a folder from FolderDocumentsProvider makes the app's subfolder, sets the flag and
 * stores the subfolder's document URI. With the flag already set, no picker is started.
 */
package com.lanrinia.tumblrvideodownloader;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.DocumentsContract;
import android.net.Uri;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, MainActivity opens and asks for the save folder once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the manifest's launcher intent and asserts it names MainActivity before building
     * that activity with it through setup().
     */
    private Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartAsksForTheFolderAndMakesTheAppSubfolder() throws Exception {
        // The channels and the Fetch instance come from the application alone, before any activity
        // exists.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("10"));
        assertNotNull(notifications.getNotificationChannel("20"));
        assertNotNull(((MyApplication) app).getFetch());

        File folder = temporaryFolder.newFolder();
        Uri tree = FolderDocumentsProvider.register(app, folder);
        Activity activity = launch();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Robolectric hands this result to the activity's onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        assertTrue(new File(folder, "Tumblr Video Downloader").isDirectory());
        SharedPreferences tmd = app.getSharedPreferences("tmd", 0);
        assertTrue(tmd.getBoolean("hasFilePermission", false));
        // The document id is the provider's root id followed by the subfolder's name, so the
        // stored URI names the subfolder, not the chosen folder.
        assertEquals("primary:Tumblr Video Downloader", DocumentsContract.getDocumentId(Uri.parse(tmd.getString("selectedDirectoryKey", ""))));
    }

    @Test
    public void aChosenFolderIsNotAskedForAgain() throws Exception {
        // commit() writes at once, so the flag is in place when the activity reads it at start.
        app.getSharedPreferences("tmd", 0).edit().putBoolean("hasFilePermission", true).commit();
        // null means the activity asked for no result, so no picker was started.
        assertNull(shadowOf(launch()).getNextStartedActivityForResult());
    }
}
