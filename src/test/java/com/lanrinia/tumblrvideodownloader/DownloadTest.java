package com.lanrinia.tumblrvideodownloader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinia.tumblrvideodownloader.constants.DownloadConstants;
import com.lanrinia.tumblrvideodownloader.io.FileHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.FolderDocumentsProvider;
import standin.Host;
import standin.PostsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download runs in DownloadService, is listed while it runs and can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private SharedPreferences tmd;
    private PostsServer server;
    private File folder;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.pointSettingsAt(app, server.getUrl(), "sample-key");
        folder = temporaryFolder.newFolder();
        tmd = app.getSharedPreferences("tmd", 0);
        FileHelper.documentSelectionPostProcess(app, new Intent().setData(FolderDocumentsProvider.register(app, folder)), tmd);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean notificationTitled(int title) {
        for (android.service.notification.StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (app.getString(title).equals(shown.getNotification().extras.getString(Notification.EXTRA_TITLE))) return true;
        }
        return false;
    }

    @Test
    public void downloadButtonSavesTheVideoInTheChosenFolder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.link_input)).setText("https://sample-blog.tumblr.com/post/700000000000000001");
        activity.findViewById(R.id.search_button).performClick();
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.btn_download) != null));
        activity.findViewById(R.id.btn_download).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf()));

        assertEquals(app.getString(R.string.download_completed_message), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(folder, "Tumblr Video Downloader").listFiles();
        assertEquals(1, saved.length);
        assertEquals("0_A cat plays the piano _id 700000000000000001 _id", saved[0].getName());
        assertEquals(new File(Host.DATA, "media/cat.mp4").length(), saved[0].length());
        assertArrayEquals(new String[0], new File(app.getExternalFilesDir(null), "Tumblr Video Downloader").list());
        assertEquals(1, tmd.getInt("DOWNLOAD_COUNT_PREFERENCE_KEY", 0));
        assertTrue(!notificationTitled(R.string.downloading_notification_title));
    }

    private ServiceController<DownloadService> startDownload(String url, String filename) {
        Intent start = new Intent(app, DownloadService.class)
                .putExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_URL, url)
                .putExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_FILENAME, filename);
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    /** Downloads the sample video and waits until the service stops itself. */
    private ServiceController<DownloadService> downloadUntilStopped(String filename) throws InterruptedException {
        ServiceController<DownloadService> controller = startDownload(server.getUrl() + "media/cat.mp4", filename);
        assertTrue(Host.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf()));
        return controller;
    }

    @Test
    public void withNoFolderChosenTheVideoStaysInAppStorageAndTheServiceEnds() throws Exception {
        tmd.edit().remove("selectedDirectoryKey").commit();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<DownloadService> controller = downloadUntilStopped("kept");
        assertTrue(new File(app.getExternalFilesDir(null), "Tumblr Video Downloader/kept.mp4").exists());

        Set<Thread> started = Thread.getAllStackTraces().keySet();
        started.removeAll(before);
        started.removeIf(thread -> !thread.getName().equals("DownloadService"));
        assertEquals(1, started.size());
        controller.destroy();
        Thread copier = started.iterator().next();
        copier.join(5000);
        assertTrue(!copier.isAlive());
    }

    @Test
    public void aVideoThatCannotBeCopiedStaysInAppStorageAndShowsTheError() throws Exception {
        assertTrue(new File(folder, "Tumblr Video Downloader").delete());
        downloadUntilStopped("uncopied");
        assertTrue(new File(app.getExternalFilesDir(null), "Tumblr Video Downloader/uncopied.mp4").exists());
        assertTrue(Host.waitFor(() -> app.getString(R.string.download_error_message).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndStopsTheService() throws Exception {
        DownloadService service = startDownload(server.getUrl() + "media/missing.mp4", "missing").get();

        assertTrue(Host.waitFor(() -> app.getString(R.string.download_error_message).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(!notificationTitled(R.string.download_notification_title_waiting) && !notificationTitled(R.string.downloading_notification_title));
    }

    @Test
    public void aDownloadCancelledFromItsRowLeavesTheList() throws Exception {
        // A server that sends part of a file and then holds the rest back, so the download stays in progress.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException | java.io.IOException ignored) {
            }
        });
        slow.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ServiceController<DownloadService> controller = startDownload("http://localhost:" + slow.getAddress().getPort() + "/slow.mp4", "slow clip");
            RecyclerView list = activity.findViewById(R.id.downloads_list);
            assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && notificationTitled(R.string.downloading_notification_title)));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertEquals("slow clip", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

            list.getChildAt(0).findViewById(R.id.cancel_button).performClick();
            controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

            assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 0));
            assertEquals(app.getString(R.string.download_cancelled_message), ShadowToast.getTextOfLatestToast());
            assertTrue(!notificationTitled(R.string.downloading_notification_title));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        } finally {
            release.countDown();
            slow.stop(0);
        }
    }
}
