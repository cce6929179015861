// Stand-in for Fetch's Download (the library is not served here): one request and its progress.
package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.Extras;

import java.io.File;

public class Download {
    final Request request;
    volatile Status status = Status.ADDED;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    Download copy() {
        Download copy = new Download(request);
        copy.status = status;
        copy.downloaded = downloaded;
        copy.total = total;
        return copy;
    }

    public int getId() {
        return request.getId();
    }

    public String getFile() {
        return request.file;
    }

    /**
     * Always Uri.fromFile in this stub; Fetch parses a file string that is already a URI as that
     * URI.
     */
    public Uri getFileUri() {
        return Uri.fromFile(new File(request.file));
    }

    public Extras getExtras() {
        return request.extras;
    }

    public Status getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
