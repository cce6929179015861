package com.lanrinia.tumblrvideodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.lanrinia.tumblrvideodownloader.constants.MediaConstants;
import com.lanrinia.tumblrvideodownloader.constants.SharedPreferencesConstants;
import com.lanrinia.tumblrvideodownloader.models.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos saved in the chosen folder; a tap plays one in VideoPlayerActivity.
 */
public class MediaActivity extends AppCompatActivity {
    private final List<Video> videos = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        ListView mediaList = findViewById(R.id.media_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mediaList.setAdapter(adapter);
        mediaList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra(MediaConstants.MEDIA_FILE_BUNDLE_KEY, new Gson().toJson(videos.get(position)));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a video deleted in the player is no longer listed.
        videos.clear();
        adapter.clear();
        String directory = getSharedPreferences(SharedPreferencesConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE)
                .getString(SharedPreferencesConstants.SELECTED_DIRECTORY_PREFERENCE_KEY, "");
        if (directory.isEmpty()) return;
        DocumentFile folder = DocumentFile.fromTreeUri(this, Uri.parse(directory));
        for (DocumentFile file : folder.listFiles()) {
            if (file.isFile()) {
                videos.add(new Video(null, file.getUri().toString(), file.getName()));
                adapter.add(file.getName());
            }
        }
    }
}
