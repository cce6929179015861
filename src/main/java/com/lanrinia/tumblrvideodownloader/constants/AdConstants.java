/*
 * Four string identifiers named for places in the app: download completed, homepage tabs, post
 * info fetched and video player.
 */
package com.lanrinia.tumblrvideodownloader.constants;

public class AdConstants {
    public static final String downloadCompleted = "download_completed";
    public static final String homepageBanner = "homepage_tabs";
    public static final String postInfoFetched  = "post_info_fetched";
    public static final String videoPlayer = "video_player";
}
