package com.lanrinia.tumblrvideodownloader;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lanrinia.tumblrvideodownloader.Utils.MNotifications;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

/**
 * Creates the notification channels and image loading at start, and holds the one Fetch instance
 * and the app-wide view model.
 */
public class MyApplication extends Application {
    private Fetch fetch;
    private AppViewModel appViewModel;

    @Override
    public void onCreate() {
        super.onCreate();
        MNotifications.createNotificationChannels(this);
        // Fresco's Java memory and decoders: the app ships none of its native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(this).build());
        appViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this).create(AppViewModel.class);
    }

    public Fetch getFetch() {
        return fetch;
    }

    public AppViewModel getAppViewModel() {
        return appViewModel;
    }

    public void setFetchListener(FetchListener listener) {
        fetch.addListener(listener);
    }

    public void removeListener(FetchListener listener) {
        fetch.removeListener(listener);
    }

    public void enqueue(Request request) {
        fetch.enqueue(request, null, null);
    }
}
