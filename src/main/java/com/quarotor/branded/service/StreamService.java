/*
 * Keeps one MediaPlayer per service instance, driven by start commands. Each command records
 * whether it asks to play and reposts the foreground notification. The first play creates the
 * player and prepares it asynchronously; later commands start or pause it once it is prepared.
 * onPrepared starts playback only if the latest command still asks for it. Subclasses change the
 * source, the title and the control receiver through the three protected hooks.
 */
package com.quarotor.branded.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quarotor.branded.R;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

import java.io.IOException;

/**
 * Plays the live stream on ACTION_PLAYER_PLAY and pauses it on ACTION_PLAYER_STOP. Runs in the
 * foreground with a notification whose action is the lock-screen control: "Stop" while playing,
 * "Play" while paused.
 */
public class StreamService extends Service implements MediaPlayer.OnPreparedListener {

    public static final String ACTION_PLAYER_PLAY = "com.quarotor.wjod1033.ACTION_PLAYER_PLAY";
    public static final String ACTION_PLAYER_STOP = "com.quarotor.wjod1033.ACTION_PLAYER_STOP";

    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer player;
    /**
     * Set once by onPrepared and never reset. Until then, start and pause are skipped, because a
     * player that is still preparing is in an invalid state for them.
     */
    private boolean prepared;
    private boolean playRequested;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is set before the notification is built, because the notification's button depends
        // on it. A null intent or any other action counts as a stop.
        playRequested = intent != null && ACTION_PLAYER_PLAY.equals(intent.getAction());
        // Started with startForegroundService, so startForeground must follow at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (player == null && playRequested) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            try {
                player.setDataSource(getStreamUrl());
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (prepared) {
            if (playRequested) {
                player.start();
            } else {
                player.pause();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (playRequested) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected String getStreamUrl() {
        return getString(R.string.stream_url);
    }

    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    protected Class<?> getControlReceiver() {
        return NotificationPlayerBroadcastReceiver.class;
    }

    private Notification buildNotification() {
        Intent control = new Intent(this, getControlReceiver());
        // The button offers the opposite of the current request: the stop broadcast after a play
        // command, the play broadcast otherwise.
        control.setAction(playRequested ? "com.quarotor.wjod1033.BROADCAST_PLAYER_STOP" : "com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY");
        // Both actions share request code 0 but differ in action, so each gets its own
        // PendingIntent.
        PendingIntent controlIntent = PendingIntent.getBroadcast(this, 0, control, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getTitleText())
                .addAction(R.drawable.ic_notification, getString(playRequested ? R.string.stop : R.string.play), controlIntent)
                .build();
    }
}
