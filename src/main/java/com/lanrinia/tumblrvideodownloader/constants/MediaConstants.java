/*
 * A single Bundle key constant for passing a media file.
 */
package com.lanrinia.tumblrvideodownloader.constants;

public class MediaConstants {

    public static final String MEDIA_FILE_BUNDLE_KEY = "MEDIA_FILE_BUNDLE_KEY";
}
