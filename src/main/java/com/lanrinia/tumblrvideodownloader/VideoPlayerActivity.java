/*
 * Plays one downloaded video full screen on a loop and offers sharing, opening in another app and
 * deleting it. onCreate reads the video as JSON from the launching intent, turns it into a Video
 * with Gson, titles the action bar with its file name and starts playback from its URI; without
 * that extra, the activity closes its task. An interstitial ad is shown on creation when the ad
 * SDK has one ready for the player placement. The menu handlers reuse the same Video URI, and a
 * confirmed delete sends the user back to MediaActivity.
 */
package com.lanrinia.tumblrvideodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.appodeal.ads.Appodeal;
import com.lanrinia.tumblrvideodownloader.constants.AdConstants;
import com.lanrinia.tumblrvideodownloader.constants.MediaConstants;
import com.lanrinia.tumblrvideodownloader.models.Video;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

public class VideoPlayerActivity extends AppCompatActivity {
    private Gson gson;
    MyApplication appState;
    private boolean isAdShown = false;
    private int retryAttempt;

    private View container;
    private VideoView videoView;
    private MediaController mediaController;
    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Immersive sticky full screen hides the status and navigation bars, and a swipe brings
        // them back only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        gson = new Gson();
        appState = (MyApplication) getApplicationContext();
        appState.getAppViewModel();
        bindViews();

        createMediaInterstitial();

        // The extra is expected to be the Gson JSON form of a Video, whose filename and uri fields
        // drive the title and playback.
        String videoBundleJson = getIntent().getStringExtra(MediaConstants.MEDIA_FILE_BUNDLE_KEY);

        if (videoBundleJson != null) {
            video = gson.fromJson(videoBundleJson, Video.class);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(getString(R.string.video_player_activity_title));
                actionBar.setSubtitle(video.getFilename());
            }

            mediaController = new MediaController(this);

            mediaController.setAnchorView(videoView);
            // Each visibility change of the system bars flips the action bar between shown and
            // hidden.
            mediaController.setOnSystemUiVisibilityChangeListener(visibility -> {
                if (actionBar != null) {
                    if (actionBar.isShowing()) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }
                }
            });
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(video.getUri()));
            videoView.requestFocus();
            videoView.start();
            // Looping is turned on once the player is prepared, so the video restarts at its end
            // instead of stopping.
            videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        } else {
            // finishAffinity closes this activity together with those below it in the task that
            // share its affinity.
            finishAffinity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes when the activity returns to the foreground, for example after the
        // share chooser closes.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.media_player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.media_menu_share:
                if (video != null) {
                    Uri videoUri = Uri.parse(video.getUri());
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,videoUri);
                    // The read grant lets the receiving app open the content URI, which it could
                    // not read on its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent,getString(R.string.share_video_chooser_title)));
                }

                return true;
            case R.id.media_menu_open_with:
                if (video != null) {
                    Uri videoUri = Uri.parse(video.getUri());
                    Intent openWithIntent = new Intent(Intent.ACTION_VIEW);
                    openWithIntent.setDataAndType(videoUri,"video/mp4");
                    openWithIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(openWithIntent);
                }

                return true;
            case R.id.media_menu_delete:
                if (video != null) {
                    // fromSingleUri wraps the stored URI, and the dialog is offered only if the
                    // file still exists.
                    DocumentFile videoFile = DocumentFile.fromSingleUri(this,Uri.parse(video.getUri()));
                    if (videoFile != null && videoFile.exists()) {
                        showConfirmationDialog(videoFile);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        container = findViewById(R.id.video_player_container);
        videoView = findViewById(R.id.video_view);
    }

    private void showConfirmationDialog(DocumentFile videoDoc) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.delete_confirmation_dialog_title))
                .setMessage(getString(R.string.delete_confirmation_dialog_message))
                .setPositiveButton(getString(R.string.media_menu_title_delete), (dialog, which) -> {

                    // A file that the provider won't delete stays, and so does the player.
                    if (!videoDoc.delete()) return;

                    Toast.makeText(this, R.string.delete_file_successful_message, Toast.LENGTH_SHORT).show();

                    Intent openMediaActivityIntent = new Intent(this, MediaActivity.class);
                    // If MediaActivity is already in the task, CLEAR_TOP finishes the activities
                    // above it, so the deleted video's player is not left on the back stack.
                    openMediaActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openMediaActivityIntent);
                })
                .setNegativeButton(getText(android.R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }


    /**
     * An interstitial is shown only when the ad SDK reports one ready for the video player
     * placement; otherwise nothing happens and playback goes ahead without an ad.
     */
    void createMediaInterstitial() {
        if (Appodeal.canShow(Appodeal.INTERSTITIAL,AdConstants.videoPlayer)){
            Appodeal.show(VideoPlayerActivity.this, Appodeal.INTERSTITIAL,AdConstants.videoPlayer);
        }

    }
}
