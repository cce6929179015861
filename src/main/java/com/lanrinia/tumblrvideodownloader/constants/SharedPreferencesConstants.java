/*
 * Name of the app's SharedPreferences file and the keys stored in it: chosen directory and its
 * permission flag, auth token and secret, user names, first launch, tips, review state, and
 * download count with its day counter.
 */
package com.lanrinia.tumblrvideodownloader.constants;

public class SharedPreferencesConstants {
    public static final String SHARED_PREFERENCES_NAME = "tmd";
    public static final String SELECTED_DIRECTORY_PREFERENCE_KEY = "selectedDirectoryKey";
    public static final String DIRECTORY_PERMISSION_PREFERENCE_KEY = "hasFilePermission";
    /**
     * The stored key string differs from the constant's name, and changing any value here would
     * leave existing entries unread.
     */
    public static final String AUTH_ACCESS_TOKEN_PREFERENCE_KEY = "AUTH_DETAILS_PREFERENCE_KEY";
    public static final String AUTH_SECRET_PREFERENCE_KEY = "AUTH_SECRET_PREFERENCE_KEY";
    public static final String USER_NAME_PREFERENCE_KEY = "USER_NAME_PREFERENCE_KEY";
    public static final String FIRST_LAUNCH_PREFERENCE_KEY = "first_launch";
    public static final String SHOW_TIPS_PREFERENCE_KEY = "SHOW_TIPS_PREFERENCE_KEY";
    public static final String USER_SCREEN_NAME_PREFERENCE_KEY = "USER_SCREEN_NAME_PREFERENCE_KEY";
    public static final String DOWNLOAD_COUNT_PREFERENCE_KEY = "DOWNLOAD_COUNT_PREFERENCE_KEY";
    public static final String REVIEWED_PREFERENCE_KEY = "reviewed";
    public static final String DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY = "DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY";
}
