package com.lanrinia.tumblrvideodownloader.models;

import android.graphics.Bitmap;

/**
 * Immutable holder for one listed video's thumbnail, location string and display name.
 */
public class Video {
    private final String uri;
    private final String filename;
    // Kept out of the Gson JSON that hands a video to the player: a Bitmap has no JSON form.
    private final transient Bitmap thumbnail;

    public Video(Bitmap videoThumbnail, String videoLocation, String videoName) {
        thumbnail = videoThumbnail;
        uri = videoLocation;
        filename = videoName;
    }

    public String getFilename() {
        return filename;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getUri() {
        return uri;
    }
}
