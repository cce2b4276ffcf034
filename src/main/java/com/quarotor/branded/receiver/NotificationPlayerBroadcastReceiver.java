/*
 * Turns the lock-screen player's stop and play broadcasts into matching StreamService commands and
 * logs each as a streaming player event with the source lock screen. Any other action is ignored.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.wjod1033.BROADCAST_PLAYER_STOP")) {
                Intent serviceIntent = new Intent(context, StreamService.class);
                serviceIntent.setAction("com.quarotor.wjod1033.ACTION_PLAYER_STOP");
                // startForegroundService allows the service to be started from the background on
                // Android O and later, where the service must then move to the foreground
                // promptly.
                ContextCompat.startForegroundService(context, serviceIntent);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
            } else if (intent.getAction().equals("com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY")) {
                Intent serviceIntent = new Intent(context, StreamService.class);
                serviceIntent.setAction("com.quarotor.wjod1033.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, serviceIntent);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
            }
        }
    }
}
