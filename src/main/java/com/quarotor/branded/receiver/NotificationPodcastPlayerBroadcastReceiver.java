/*
 * Relays the same stop and play broadcast actions as the stream player receiver, but to
 * PodcastService. For each action it logs both a podcast event and a podcast player event with the
 * source lock screen. Each action is acted on only while the application has a selected podcast;
 * otherwise the broadcast is dropped without starting the service or logging anything.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.wjod1033.BROADCAST_PLAYER_STOP")) {
                // The selected podcast is read from application-wide state and passed to both
                // analytics calls, so without one neither the service command nor the events go
                // out.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent serviceIntent = new Intent(context, PodcastService.class);
                    serviceIntent.setAction("com.quarotor.wjod1033.ACTION_PLAYER_STOP");
                    ContextCompat.startForegroundService(context, serviceIntent);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            } else if (intent.getAction().equals("com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY")) {
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent serviceIntent = new Intent(context, PodcastService.class);
                    serviceIntent.setAction("com.quarotor.wjod1033.ACTION_PLAYER_PLAY");
                    // Play mirrors stop: the service is sent ACTION_PLAYER_PLAY and the player
                    // event records AUDIO_PLAYBACK rather than AUDIO_PAUSE.
                    ContextCompat.startForegroundService(context, serviceIntent);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
        }
    }
}
