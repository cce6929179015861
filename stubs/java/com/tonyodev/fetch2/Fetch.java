// Stand-in for Fetch (the library is not served here): each request is transferred over HTTP into
// its file on a background thread; listeners and result callbacks are called on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class Fetch {
    private static final long PROGRESS_INTERVAL_NANOS = 500_000_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Fetch");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();

    private Fetch() {
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            // The configuration is ignored here, whereas Fetch builds the instance from the
            // configuration's settings.
            return new Fetch();
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** This stand-in is never closed. */
    public boolean isClosed() {
        // Always false in this stub, which has no close; in Fetch it becomes true once the
        // instance is closed.
        return false;
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Download download = new Download(request);
        downloads.put(download.getId(), download);
        notifyListeners(download, (listener, copy) -> listener.onAdded(copy));
        download.status = Status.QUEUED;
        notifyListeners(download, (listener, copy) -> listener.onQueued(copy, false));
        // Each request starts at once on its own thread, with no concurrency limit, priority or
        // network type, unlike Fetch, which schedules downloads by its configured concurrent
        // limit.
        executor.execute(() -> transfer(download));
        // The error callback func2 is never called in this stub, while Fetch calls it when the
        // request cannot be enqueued.
        if (func != null) mainHandler.post(() -> func.call(request));
        return this;
    }

    public Fetch cancel(int id) {
        Download download = downloads.get(id);
        if (download != null && change(download, Status.CANCELLED, Status.ADDED, Status.QUEUED, Status.DOWNLOADING)) {
            notifyListeners(download, (listener, copy) -> listener.onCancelled(copy));
        }
        return this;
    }

    public Fetch delete(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            synchronized (download) {
                download.status = Status.DELETED;
            }
            new File(download.getFile()).delete();
            notifyListeners(download, (listener, copy) -> listener.onDeleted(copy));
        }
        return this;
    }

    public Fetch getDownloadsWithStatus(List<Status> statuses, Func<List<Download>> func) {
        List<Download> found = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (statuses.contains(download.status)) found.add(download);
        }
        mainHandler.post(() -> func.call(found));
        return this;
    }

    private void transfer(Download download) {
        File file = new File(download.getFile());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.request.url).openConnection();
            if (connection.getResponseCode() >= 300) {
                fail(download, Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            download.total = connection.getContentLengthLong();
            if (!change(download, Status.DOWNLOADING, Status.QUEUED)) return;
            file.getParentFile().mkdirs();
            long start = System.nanoTime();
            long lastReport = start - PROGRESS_INTERVAL_NANOS;
            // The file is always written from its first byte, whereas Fetch can resume a partially
            // downloaded file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.status != Status.DOWNLOADING) break;
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= PROGRESS_INTERVAL_NANOS) {
                        lastReport = now;
                        long bytesPerSecond = download.downloaded * 1_000_000_000L / Math.max(1, now - start);
                        long eta = download.total > 0 && bytesPerSecond > 0
                                ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
                        notifyListeners(download, (listener, copy) -> listener.onProgress(copy, eta, bytesPerSecond));
                    }
                }
            }
            if (download.status == Status.DELETED) file.delete();
            if (download.total < 0) download.total = download.downloaded;
            if (change(download, Status.COMPLETED, Status.DOWNLOADING)) {
                notifyListeners(download, (listener, copy) -> listener.onCompleted(copy));
            }
        } catch (IOException e) {
            fail(download, Error.UNKNOWN_IO_ERROR, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(Download download, Error error, Throwable throwable) {
        if (change(download, Status.FAILED, Status.QUEUED, Status.DOWNLOADING)) {
            notifyListeners(download, (listener, copy) -> listener.onError(copy, error, throwable));
        }
    }

    private boolean change(Download download, Status to, Status... from) {
        synchronized (download) {
            if (!Arrays.asList(from).contains(download.status)) return false;
            download.status = to;
            return true;
        }
    }

    /** Listeners get a copy of the download as it is now, as it may change before they run. */
    private void notifyListeners(Download download, BiConsumer<FetchListener, Download> call) {
        Download copy = download.copy();
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) call.accept(listener, copy);
        });
    }
}
