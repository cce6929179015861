/*
 * Hosts the settings screen: the activity puts a preference fragment into its layout and shows an
 * up-enabled action bar titled Settings. The fragment loads the preference tree from XML. It wires
 * click handlers for choosing a save folder and opening the store listing, and binds the theme
 * list so that its summary and the app's night mode follow the stored value. Choosing a folder
 * launches the system tree picker, and its reply comes back to onActivityResult. That method keeps
 * the folder permission, makes sure a "Tumblr Video Downloader" subfolder exists and saves that
 * subfolder's URI in the app's named SharedPreferences, which onCreatePreferences reads back to
 * show the current location.
 */
package com.lanrinia.tumblrvideodownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.lanrinia.tumblrvideodownloader.constants.SharedPreferencesConstants;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // only on a fresh start keeps a second copy from being stacked over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Settings");
        }
    }


    /**
     * The fragment acts as its own change listener, but only the theme preference is registered,
     * through bindPreferenceSummaryToValue.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {

        /**
         * These are looked up by key in onCreatePreferences, and each stays null if the XML has no
         * preference with that key.
         */
        Preference changeSaveLocation;
        Preference appVersion;
        Preference review;
        Preference theme;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            changeSaveLocation = this.findPreference("download_location");
            appVersion = this.findPreference("version");
            review = this.findPreference("review");
            theme = this.findPreference("theme");

            if (theme != null) {
                // This summary is a placeholder; the bind call right after it replaces it with the
                // label for the stored value.
                theme.setSummary(getResources().getStringArray(R.array.pref_theme_titles)[0]);
                bindPreferenceSummaryToValue(theme);

            }
            if (changeSaveLocation != null) {
                changeSaveLocation.setOnPreferenceClickListener(preference -> {
                    Intent intentDir = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The persistable flag lets access to the returned tree URI be kept across
                    // restarts once onActivityResult takes it.
                    intentDir.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 10 is the value onActivityResult checks to recognise the
                    // picker's reply.
                    startActivityForResult(intentDir, 10);

                    return true;
                });
            }

            if (appVersion != null) {
                appVersion.setSummary("1.4.1");
            }

            if (review != null) {
                review.setOnPreferenceClickListener(preference -> {
                    String appPackageName = requireActivity().getPackageName();
                    try {
                        // The market scheme opens an installed store app; if no app handles it,
                        // startActivity throws and the web listing is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    return true;
                });
            }
            if (getActivity() != null) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                // This holds the tree URI string written by onActivityResult, or null before any
                // folder has been chosen.
                String selectedDirectoryStringKey = sharedPreferences.getString(SharedPreferencesConstants.SELECTED_DIRECTORY_PREFERENCE_KEY, null);
                if (selectedDirectoryStringKey != null) {
                    Uri treeUri = Uri.parse(selectedDirectoryStringKey);
                    DocumentFile filesDirectory = DocumentFile.fromTreeUri(getActivity(), treeUri);
                    if (filesDirectory != null) {
                        // The summary shows the path part of the saved URI, not a display name.
                        changeSaveLocation.setSummary(filesDirectory.getUri().getPath());
                    }
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            super.onActivityResult(requestCode, resultCode, resultData);
            // Cancelling the picker gives a result other than RESULT_OK, which leaves the stored
            // folder untouched.
            if (requestCode == 10 && resultCode == RESULT_OK) {
                if (resultData != null && resultData.getData() != null) {
                    if (getActivity() != null) {
                        DocumentFile directory = DocumentFile.fromTreeUri(getActivity(), resultData.getData());

                        getActivity().grantUriPermission(
                                getActivity().getPackageName(),
                                resultData.getData(),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Persisting the grant keeps read and write access to the tree after the
                        // app restarts; without it, later writes to the chosen folder would lose
                        // access.
                        getActivity().getContentResolver().takePersistableUriPermission(
                                resultData.getData(),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        if (directory.findFile("Tumblr Video Downloader") == null) {
                            directory.createDirectory("Tumblr Video Downloader");
                        }

                        // Stays "" when no listed subfolder has the app folder's name.
                        String selectedDirectoryStringKey = "";
                        DocumentFile[] files = directory.listFiles();

                        // The listing is scanned so that an already existing subfolder is found
                        // too; only the app folder's own name matches.
                        for (DocumentFile file : files) {
                            if (file.isDirectory()) {
                                if (file.getName().equals("Tumblr Video Downloader")) {
                                    changeSaveLocation.setSummary(file.getUri().getPath());
                                    selectedDirectoryStringKey = file.getUri().toString();
                                }
                            }
                        }
                        // Without the subfolder nothing is stored, so the last good folder stays
                        // and a first start asks for a folder again.
                        if (selectedDirectoryStringKey.isEmpty()) return;
                        // The permission flag and the subfolder URI are written together in one
                        // edit, and apply saves them asynchronously.
                        getActivity().getSharedPreferences(SharedPreferencesConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(SharedPreferencesConstants.DIRECTORY_PERMISSION_PREFERENCE_KEY, true)
                                .putString(SharedPreferencesConstants.SELECTED_DIRECTORY_PREFERENCE_KEY, selectedDirectoryStringKey)
                                .apply();
                    }
                }
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The new value arrives as an Object; toString turns the stored list value, such as
            // "2", into the key that the switch and the index lookup use.
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {

                if (preference == theme) {
                    // Values "1", "2" and "3" select light, dark and follow-system; any other
                    // string leaves the night mode as it is.
                    switch (stringValue) {
                        case "1":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            break;
                        case "2":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            break;
                        case "3":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                            break;
                    }
                }

                ListPreference listPreference = (ListPreference) preference;
                // The lookup finds the value's position among the entry values, and the summary
                // shows the entry label at that same position; for example, a value at index 1
                // shows label 1. A value not in the list clears the summary.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                } else {
                    preference.setSummary(null);
                }
            } else {
                // For other preferences, set the summary to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be stored.
            return true;
        }

        /**
         * This registers the fragment as the listener and runs onPreferenceChange once with the
         * value from the default SharedPreferences. That way the summary and night mode match the
         * saved choice when the screen opens; a missing value is read as an empty string.
         */
        private void bindPreferenceSummaryToValue(Preference preference) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(this);

            // Trigger the listener immediately with the preference's current value.
            onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }

    }
}
