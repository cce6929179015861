package com.lanrinia.tumblrvideodownloader.models;

import android.graphics.Bitmap;

/**
 * Immutable holder for one listed video's thumbnail, location string and display name.
 */
public class Video {
    private final String uri;
    private final String filename;
    private final Bitmap thumbnail;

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
