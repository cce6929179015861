package com.lanrinia.tumblrvideodownloader;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lanrinia.tumblrvideodownloader.constants.MediaConstants;
import com.lanrinia.tumblrvideodownloader.io.FileHelper;
import com.lanrinia.tumblrvideodownloader.models.Video;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.FolderDocumentsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Saved videos are listed, played, shared, opened with another app and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File videos;

    @Before
    public void setUp() throws Exception {
        File folder = temporaryFolder.newFolder();
        FileHelper.documentSelectionPostProcess(app, new Intent().setData(FolderDocumentsProvider.register(app, folder)), app.getSharedPreferences("tmd", 0));
        videos = new File(folder, "Tumblr Video Downloader");
        Files.write(new File(videos, "0_first.mp4").toPath(), new byte[10]);
        Files.write(new File(videos, "1_second.mp4").toPath(), new byte[10]);
    }

    private ListView listedVideos() {
        return Robolectric.buildActivity(MediaActivity.class).setup().get().findViewById(R.id.media_list);
    }

    @Test
    public void savedVideosAreListedAndATapPlaysOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_saved_videos);
        Intent open = shadowOf(app).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(MediaActivity.class, open).setup().get().findViewById(R.id.media_list);
        assertEquals(2, list.getAdapter().getCount());
        int second = "1_second.mp4".equals(list.getAdapter().getItem(1)) ? 1 : 0;
        list.performItemClick(null, second, second);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Video video = new Gson().fromJson(play.getStringExtra(MediaConstants.MEDIA_FILE_BUNDLE_KEY), Video.class);
        assertEquals("1_second.mp4", video.getFilename());
        assertEquals("primary:Tumblr Video Downloader/1_second.mp4", android.provider.DocumentsContract.getDocumentId(android.net.Uri.parse(video.getUri())));
    }

    @Test
    public void thePlayerSharesOpensWithAndDeletesItsVideo() {
        ListView list = listedVideos();
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        Video video = new Gson().fromJson(play.getStringExtra(MediaConstants.MEDIA_FILE_BUNDLE_KEY), Video.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();

        shadowOf(player).clickMenuItem(R.id.media_menu_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(video.getUri(), String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        shadowOf(player).clickMenuItem(R.id.media_menu_open_with);
        Intent openWith = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals(video.getUri(), String.valueOf(openWith.getData()));

        shadowOf(player).clickMenuItem(R.id.media_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new File(videos, video.getFilename()).exists());
        assertEquals(app.getString(R.string.delete_file_successful_message), ShadowToast.getTextOfLatestToast());
        assertEquals(MediaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, listedVideos().getAdapter().getCount());
    }
}
