package com.lanrinia.tumblrvideodownloader;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lanrinia.tumblrvideodownloader.constants.DownloadConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.PostsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pasted link shows the post's title, blog and poster. */
@RunWith(RobolectricTestRunner.class)
public class LookUpPostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PostsServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app.getSharedPreferences("tmd", 0).edit().putBoolean("hasFilePermission", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void lookUp(String link) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.link_input)).setText(link);
        activity.findViewById(R.id.search_button).performClick();
    }

    /** Looks the link up and waits until the post's view is shown. */
    private void lookUpUntilShown(String link) throws InterruptedException {
        lookUp(link);
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.btn_download) != null));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void apiWithKeyShowsThePost() throws Exception {
        Host.pointSettingsAt(app, server.getUrl(), "sample-key");
        // No functions server: the post can come from the API alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tvd_functions_base_url", "http://localhost:9/").commit();
        lookUpUntilShown("https://sample-blog.tumblr.com/post/700000000000000001/a-cat");

        assertEquals("A cat plays the piano", text(R.id.title));
        assertEquals("sample-blog", text(R.id.blog));
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) activity.findViewById(R.id.thumbnail)).getController()).contains("media/cat.png"));
    }

    @Test
    public void withoutKeyTheFunctionShowsAReblogFromItsTrail() throws Exception {
        Host.pointSettingsAt(app, server.getUrl(), "");
        lookUpUntilShown("https://www.tumblr.com/reblogger/700000000000000002");

        assertEquals("Look at this cat", text(R.id.title));
        assertEquals("reblogger", text(R.id.blog));
    }

    @Test
    public void aPostWithoutAVideoOrAPosterShowsWhatItHas() throws Exception {
        Host.pointSettingsAt(app, server.getUrl(), "sample-key");
        lookUpUntilShown("https://sample-blog.tumblr.com/post/700000000000000003");
        assertEquals("", text(R.id.title));

        lookUpUntilShown("https://sample-blog.tumblr.com/post/700000000000000004");
        activity.findViewById(R.id.btn_download).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(server.getUrl() + "media/cat.mp4", start.getStringExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_URL));
        assertEquals("", start.getStringExtra(DownloadConstants.DOWNLOAD_SERVICE_THUMBNAIL_URL));

        // A video embedded from another site has nothing to download.
        lookUpUntilShown("https://sample-blog.tumblr.com/post/700000000000000005");
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals(app.getString(R.string.invalid_tumblr_video_link_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void linksToNoPostShowTheInvalidLinkMessage() throws Exception {
        Host.pointSettingsAt(app, server.getUrl(), "sample-key");
        String message = app.getString(R.string.invalid_tumblr_video_link_error_message);
        for (String link : new String[]{"https://sample-blog.tumblr.com/post/1/none", "https://example.com/video"}) {
            ShadowToast.reset();
            lookUp(link);
            assertTrue(link, Host.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(null, activity.findViewById(R.id.btn_download));
        }
    }
}
