/*
 * Sets up the app's two notification channels: a service channel at default importance and a
 * downloads channel at minimum importance, both without sound or vibration. The static method does
 * the work and needs only a Context, and the channel ids are exposed as static strings for code
 * that posts notifications.
 */
package com.lanrinia.tumblrvideodownloader.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class MNotifications {

    public  static String CHANNEL_ID = "10";
    public   static String CHANNEL_ID_DOWNLOADS = "20";


    private NotificationCompat.Builder builder;
    private Context context;



    public MNotifications(Context context) {

        this.context = context;

    }

    /**
     * Clears every notification the app currently shows before creating the channels; below API
     * 26, that clearing is all the method does.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        // notification channels exist only from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> list = new ArrayList<>();
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Tumblr Video Downloader service", NotificationManager.IMPORTANCE_DEFAULT);
            serviceChannel.setSound(null, null);
            serviceChannel.enableVibration(false);
            serviceChannel.setDescription("Notification channel for Tumblr Video Downloader services");

            // create channel for downloads
            NotificationChannel downloadsChannel = new NotificationChannel(CHANNEL_ID_DOWNLOADS, "Tumblr Video Downloader", NotificationManager.IMPORTANCE_MIN);
            downloadsChannel.setSound(null, null);
            downloadsChannel.enableVibration(false);
            downloadsChannel.setDescription("Notification channel for Tumblr Video Downloader file download");

            list.add(serviceChannel);
            list.add(downloadsChannel);
            if (manager != null) {
                // Both channels are registered in one call; creating a channel whose id already
                // exists updates its name and description rather than adding another channel.
                manager.createNotificationChannels(list);
            }
        }

    }


}
