/*
 * Keys shared with DownloadService: the cancel action plus intent extras for the download id,
 * filename, media url and thumbnail url.
 */
package com.lanrinia.tumblrvideodownloader.constants;

public class DownloadConstants {
    public static final String DOWNLOAD_SERVICE_CANCEL_ACTION = "DOWNLOAD_SERVICE_CANCEL_ACTION";
    public static final String DOWNLOAD_SERVICE_START_ID_FETCH_EXTRA_KEY = "DOWNLOAD_SERVICE_START_ID_FETCH_EXTRA_KEY";
    public static final String DOWNLOAD_SERVICE_DOWNLOAD_ID_EXTRA = "DOWNLOAD_SERVICE_DOWNLOAD_ID_EXTRA";
    public static final String DOWNLOAD_SERVICE_DOWNLOAD_FILENAME = "DOWNLOAD_SERVICE_DOWNLOAD_FILENAME";
    public static final String DOWNLOAD_SERVICE_DOWNLOAD_URL = "DOWNLOAD_SERVICE_DOWNLOAD_URL";
    public static final String DOWNLOAD_SERVICE_THUMBNAIL_URL = "DOWNLOAD_SERVICE_THUMBNAIL_URL";
    /**
     * Key under which the thumbnail url is stored in a fetch download's extras; DownloadsAdapter
     * reads it with an empty default.
     */
    public static final String DOWNLOAD_THUMBNAIL_FETCH_EXTRA_KEY = "DOWNLOAD_THUMBNAIL_FETCH_EXTRA_KEY";
    /**
     * Bundle key for a downloaded file's Uri.
     */
    public static final String DOWNLOADED_FILE_URI_BUNDLE_KEY = "DOWNLOADED_FILE_URI_BUNDLE_KEY";
}
