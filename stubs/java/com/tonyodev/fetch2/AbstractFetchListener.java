// Stand-in for Fetch's AbstractFetchListener (the library is not served here): callbacks that do nothing.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener implements FetchListener {
    public void onAdded(Download download) {
    }

    public void onQueued(Download download, boolean waitingNetwork) {
    }

    public void onWaitingNetwork(Download download) {
    }

    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void onCompleted(Download download) {
    }

    public void onError(Download download, Error error, Throwable throwable) {
    }

    public void onCancelled(Download download) {
    }

    public void onDeleted(Download download) {
    }
}
