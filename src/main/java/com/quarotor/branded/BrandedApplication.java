/*
 * Stores itself in a static field during onCreate, so code without a Context, such as
 * PodcastService, can read the chat-screen flag and the selected podcast. getContext returns null
 * until onCreate has run, and the two fields start as false and null.
 */
package com.quarotor.branded;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarotor.branded.model.Podcast;

/**
 * The app's state that the receivers read: whether the chat screen shows and which podcast is
 * selected. The screens that show them set these.
 */
public class BrandedApplication extends Application {

    private static BrandedApplication instance;

    private boolean onChatScreen;
    private Podcast selectedPodcast;

    public static BrandedApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ParseReceiver and the player services post on this channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This id must match the one StreamService's notification builder is given. On Android
            // O and later, a notification that names a channel that does not exist is not shown.
            NotificationChannel channel = new NotificationChannel("branded_notification_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // ImageLoader is a process-wide singleton. The tests destroy it after each case, so the
        // next application onCreate initialises it afresh.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isOnChatScreen() {
        return onChatScreen;
    }

    public void setOnChatScreen(boolean onChatScreen) {
        this.onChatScreen = onChatScreen;
    }

    public Podcast getSelectedPodcast() {
        return selectedPodcast;
    }

    public void setSelectedPodcast(Podcast selectedPodcast) {
        this.selectedPodcast = selectedPodcast;
    }
}
