/*
 * Runs as a foreground service that turns start intents into Fetch download requests, shows a
 * progress notification for each download, and after each completion copies the file to a folder
 * the user chose before deciding whether to stop. onCreate registers the listener with the
 * application object and builds the handler thread, notification builders and notification manager
 * that the listener callbacks and onStartCommand rely on. Completion work leaves the listener as a
 * message to ServiceHandler, whose looper is ended in onDestroy after the listener has been
 * removed.
 */
package com.lanrinia.tumblrvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleService;

import com.lanrinia.tumblrvideodownloader.Utils.DownloadHelper;
import com.lanrinia.tumblrvideodownloader.Utils.MNotifications;
import com.lanrinia.tumblrvideodownloader.constants.DownloadConstants;
import com.lanrinia.tumblrvideodownloader.constants.SharedPreferencesConstants;
import com.lanrinia.tumblrvideodownloader.io.FileHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends LifecycleService {

    /**
     * Once notificationsCount reaches this value, the added, queued, waiting and progress
     * callbacks stop posting notification updates.
     */
    private static int NOTIFICATION_LIMIT = 5;
    FirebaseAnalytics mFirebaseAnalytics;
    private MyApplication appState;
    private Gson gson = new Gson();
    private NotificationCompat.Builder notification, downloadNotification;
    private SharedPreferences sharedPreferences, userPreferences;
    private NotificationManagerCompat notificationManager;
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    private int notificationsCount = 0;
    /**
     * Each callback keys notifications by the download id, so the notifications posted by
     * buildDownloadNotification are cancelled later with that same id.
     */
    private AbstractFetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            if (notificationsCount >= NOTIFICATION_LIMIT) return;
            buildDownloadNotification(download, 0, true);
        }

        @Override
        public void onCancelled(Download download) {
            showToast(getString(R.string.download_cancelled_message), Toast.LENGTH_LONG);
        }

        @Override
        public void onCompleted(Download download) {
            showToast(getString(R.string.download_completed_message), Toast.LENGTH_LONG);
            FileHelper.vibrate(getApplicationContext(), 200);
            notificationManager.cancel(download.getId());

            // The finished file's path goes to ServiceHandler as a message, so the copy to the
            // chosen folder runs on the background thread rather than inside this callback.
            Message msg = serviceHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString(DownloadConstants.DOWNLOADED_FILE_URI_BUNDLE_KEY, download.getFileUri().getPath());
            msg.setData(data);
            serviceHandler.sendMessage(msg);

        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            showToast(getString(R.string.download_error_message), Toast.LENGTH_LONG);
            appState.getFetch().cancel(download.getId());
            appState.getFetch().delete(download.getId());
            notificationManager.cancel(download.getId());

            // downloadFile stores the start id as a string extra. stopSelf(int) stops the service
            // only if that id is still the latest one delivered to onStartCommand, so a failure in
            // an older download leaves newer ones running. Without the extra, the service only
            // leaves the foreground state.
            String startId = download.getExtras().getString(DownloadConstants.DOWNLOAD_SERVICE_START_ID_FETCH_EXTRA_KEY, "");
            if (!startId.isEmpty()) {
                int id = Integer.parseInt(startId);
                stopSelf(id);
            } else {
                stopForeground(true);
            }
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            if (notificationsCount >= NOTIFICATION_LIMIT) return;
            // DownloadHelper turns the downloaded and total byte counts into the value drawn on
            // the notification's 0 to 100 progress bar.
            int progress = DownloadHelper.getProgress(download.getDownloaded(), download.getTotal());
            buildDownloadNotification(download, progress, false);
        }

        @Override
        public void onQueued(Download download, boolean waitingNetwork) {
            if (notificationsCount >= NOTIFICATION_LIMIT) return;
            buildDownloadNotification(download, 0, true);
        }

        @Override
        public void onWaitingNetwork(Download download) {
            if (notificationsCount >= NOTIFICATION_LIMIT) return;
            buildDownloadNotification(download, 0, true);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Calling super keeps lifecycle events dispatched; returning null means clients cannot
        // bind, so work arrives only through start intents.
        super.onBind(intent);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appState = (MyApplication) getApplicationContext();
        sharedPreferences = getApplicationContext().getSharedPreferences(SharedPreferencesConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        userPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appState.setFetchListener(fetchListener);

        // The looper of this background-priority thread backs ServiceHandler, so file copies and
        // the pending-download check run off the main thread.
        HandlerThread thread = new HandlerThread("DownloadService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notification = new NotificationCompat.Builder(this, MNotifications.CHANNEL_ID)
                .setSmallIcon(R.drawable.download)
                .setContentTitle(getString(R.string.download_service_notification_title))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        downloadNotification = new NotificationCompat.Builder(this, MNotifications.CHANNEL_ID_DOWNLOADS)
                .setOngoing(true)
                .setSmallIcon(R.drawable.download)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        // The service goes foreground at once with id 1 on the general channel, while each
        // download gets its own notification under its download id.
        startForeground(1, notification.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system restart the service with a null intent; that case, and
        // intents without extras, queue nothing.
        if (intent == null) return START_STICKY;
        Bundle data = intent.getExtras();
        String action = intent.getAction();
        if (data == null) {
            return START_STICKY;
        }

        String url = data.getString(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_URL);
        String thumbnail = data.getString(DownloadConstants.DOWNLOAD_SERVICE_THUMBNAIL_URL);
        String filename = data.getString(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_FILENAME);
        // A cancel intent carries a download id instead of a new request: that download is
        // cancelled, deleted and its notification removed, and only this start id is released.
        if (action != null && action.equals(DownloadConstants.DOWNLOAD_SERVICE_CANCEL_ACTION)) {
            int downloadId = data.getInt(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_ID_EXTRA);
            appState.getFetch().cancel(downloadId);
            appState.getFetch().delete(downloadId);
            notificationManager.cancel(downloadId);

            stopSelf(startId);
            return START_STICKY;
        }
        // Every start that is not a cancel queues a download and passes startId along, so later
        // callbacks can stop the service for this request.
        downloadFile(url, thumbnail, filename, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the looper quits, so no later Fetch callback sends
        // messages to a handler whose thread is ending.
        appState.removeListener(fetchListener);
        // Copies already queued still run before the thread ends.
        serviceLooper.quitSafely();
        super.onDestroy();
    }

    private void downloadFile(String url, String thumbnail, String filename, int startId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mFirebaseAnalytics.logEvent("DOWNLOAD_STARTED", bundle);

        // The cleaned name goes under "Tumblr Video Downloader" in app-specific external storage
        // with an .mp4 suffix, so "My clip" becomes ".../Tumblr Video Downloader/My clip.mp4".
        filename = cleanFilename(filename);

        File file = new File(getExternalFilesDir(null), "Tumblr Video Downloader/" + filename + ".mp4");
        Request request = new Request(url, file.getAbsolutePath());

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // These extras travel with the Fetch download, so the listener can later read the
        // thumbnail URL and the start id back from the Download object.
        Map<String, String> fetchExtras = new HashMap<>();
        fetchExtras.put(DownloadConstants.DOWNLOAD_THUMBNAIL_FETCH_EXTRA_KEY, thumbnail);
        fetchExtras.put(DownloadConstants.DOWNLOAD_SERVICE_START_ID_FETCH_EXTRA_KEY, String.valueOf(startId));
        request.setExtras(new Extras(fetchExtras));

        // Queueing goes through the application object, which also owns the Fetch instance that
        // this service cancels, deletes and queries.
        appState.enqueue(request);
    }

    /**
     * Each pass trims, replaces slashes and drops one leading dot, then starts over on the rest:
     * ". .a/b" becomes ". .a_b", loses its dot, is trimmed to ".a_b", loses that dot and returns
     * "a_b".
     */
    private String cleanFilename(String filename) {
        // Remove surrounding whitespace
        filename = filename.trim();

        // Replace forward slashes so the name cannot create sub folders
        filename = filename.replace("/", "_");

        // Strip leading dots one at a time
        if (filename.charAt(0) == '.') {
            return cleanFilename(filename.substring(1));
        }

        return filename;
    }

    /**
     * The name is at most 34 characters of the title or slug followed by " _id <postId> _id ": a
     * 40-character title with post id 123 gives its first 34 characters plus " _id 123 _id ",
     * while shorter titles are used whole.
     */
    public static String getFilename(long tumblrPostId, String mediaUrlPostTitleOrSlug) {
        int totalLength = mediaUrlPostTitleOrSlug.length();
        int maxSubStringLength = 34;
        if (totalLength > maxSubStringLength) {
            // Avoid cutting a surrogate pair in half
            boolean lowSurrogate = Character.isLowSurrogate(mediaUrlPostTitleOrSlug.charAt(maxSubStringLength));
            // When index 34 holds the second half of a pair, its first half sits at index 33, so
            // the cut moves to 33 and drops the whole pair.
            if (lowSurrogate) {
                maxSubStringLength = maxSubStringLength - 1;
            }
            String text = mediaUrlPostTitleOrSlug.substring(0, Math.min(mediaUrlPostTitleOrSlug.length(), maxSubStringLength));
            return text + " _id " + tumblrPostId + " _id ";
        } else {
            return mediaUrlPostTitleOrSlug + " _id " + tumblrPostId + " _id ";
        }
    }

    /**
     * One builder is shared by all downloads, so the text, progress and title are set again on
     * each call before posting under this download's id.
     */
    private void buildDownloadNotification(Download download, int progress, boolean isPaused) {
        if (download.getFileUri().getPath() == null) {
            return;
        }

        File file = new File(download.getFileUri().getPath());

        // The text is the file name up to its first dot, so "My clip.mp4" shows "My clip" and
        // "a.b.mp4" shows "a".
        downloadNotification.setContentText(file.getName().split("\\.")[0])
                .setProgress(100, progress, isPaused);

        // The third setProgress argument makes the bar indeterminate in the waiting states, which
        // is why only real progress adds the percentage subtext.
        if (isPaused) {
            downloadNotification.setContentTitle(getString(R.string.download_notification_title_waiting));
        } else {
            downloadNotification.setContentTitle(getString(R.string.downloading_notification_title));
            downloadNotification.setSubText(progress + "%");
        }

        notificationManager.notify(download.getId(), downloadNotification.build());
    }

    private void showToast(String message, int duration) {
        // Posting to the main looper lets toasts be requested from ServiceHandler's background
        // thread as well as from the listener callbacks.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), message, duration).show());
    }

    /**
     * Handles one message per completed download on the thread started in onCreate, first copying
     * the file and then checking whether any download is still pending.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String filePath = data.getString(DownloadConstants.DOWNLOADED_FILE_URI_BUNDLE_KEY);

            // The chosen folder's stored string is read again for each message, so a change made
            // between downloads applies to the next copy.
            String selectedDirectoryKey = sharedPreferences.getString(SharedPreferencesConstants.SELECTED_DIRECTORY_PREFERENCE_KEY, null);
            // With no folder chosen, or when the copy fails, the file stays in app storage; the
            // service still stops below once nothing is pending.
            if (selectedDirectoryKey != null && filePath != null) {
                if (FileHelper.copyFileToSafFolder(getApplicationContext(), filePath, selectedDirectoryKey)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filename", filePath);
                    mFirebaseAnalytics.logEvent("DOWNLOAD_COPIED_TO_SAF_FOLDER", bundle);
                } else {
                    showToast(getString(R.string.download_error_message), Toast.LENGTH_LONG);
                }
            }

            // Downloads in any of these three states count as pending; when none remain, the
            // counter is updated and the service stops.
            List<Status> statuses = new ArrayList<>();
            statuses.add(Status.DOWNLOADING);
            statuses.add(Status.QUEUED);
            statuses.add(Status.ADDED);

            // With the Fetch instance closed no query can be made, so the else branch treats
            // nothing as pending and stops the service straight away.
            if (!appState.getFetch().isClosed()) {
                appState.getFetch().getDownloadsWithStatus(statuses, downloads -> {
                    if (downloads.size() < 1) {

                        DownloadHelper.handleDownloadCounter(sharedPreferences);

                        // stopSelf() without an id stops the service no matter which start ids are
                        // still outstanding.
                        stopSelf();
                    }
                });
            } else {

                DownloadHelper.handleDownloadCounter(sharedPreferences);

                stopSelf();
            }
        }
    }

}
