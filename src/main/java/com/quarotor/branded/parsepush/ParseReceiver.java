/*
 * Handles Parse push messages: on receipt it either relays a chat deep link to an open chat screen
 * as a local broadcast or builds a system notification, and on tap it logs analytics and opens the
 * main activity. The push JSON arrives in the KEY_PUSH_DATA extra. onPushReceive reads title,
 * alert, sound and media-url from it and passes them to generateNotification, loading the picture
 * first when one is given. generateNotification posts a grouped child notification with a random
 * id and, on Android N and later, a summary under a fixed id. Both notifications open
 * NotificationActivity with the original push extras, and the sound depends on the payload's sound
 * field and the PushSounds preference.
 */
package com.quarotor.branded.parsepush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;
import com.quarotor.branded.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {

    /**
     * Action of the local broadcast sent instead of a notification when a chat push arrives while
     * the chat screen is showing; the room name, when present, travels in the deepLinkShowName
     * extra.
     */
    public static final String ACTION_RESP_MESSAGE = "com.quarotor.intent.action.MESSAGE_RECEIVED";
    /**
     * Fixed id of the group summary, so each new push replaces the previous summary rather than
     * adding another; child notifications use random ids from 1000 to 9998 and so never collide
     * with it.
     */
    public static final int NOTIFICATION_ID = 888888;

    /**
     * Shared by the summary and every child notification so the system can bundle them together.
     */
    public static final String NOTIFICATION_GROUP_KEY = "com.quarotor.wjod1033.NOTIFICATION_GROUP";

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        // Without a push payload nothing happens, not even opening the app.
        if (intent != null && intent.getExtras() !=null && intent.getStringExtra(KEY_PUSH_DATA) != null) {
            try {
                JSONObject json = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
                // optString returns an empty string for a missing key, so these values are not
                // null even when the payload lacks them.
                String deepLink = json.optString("url");
                String message = json.optString("alert");
                String pushStatusId = json.optString("pushStatusId");
                if (deepLink != null && message != null) {

                    Bundle tapBundle = new Bundle();
                    tapBundle.putString("message", Utility.truncate(message, 97));
                    tapBundle.putString("url", Utility.truncate(deepLink, 97));
                    tapBundle.putString("source", "push_notification");
                    // alert_id is added only for a non-empty pushStatusId, so taps on pushes
                    // without one log no id.
                    if (pushStatusId != null && !pushStatusId.isEmpty()) {
                        tapBundle.putString("alert_id", pushStatusId);
                    }
                    FirebaseAnalytics.getInstance(context).logEvent("push_notification_tap", tapBundle);

                    if (deepLink.startsWith("app://chat")) {
                        Bundle chatBundle = new Bundle();
                        chatBundle.putString("action", "entry");
                        chatBundle.putString("origin", "message push");
                        FirebaseAnalytics.getInstance(context).logEvent("live_chat", chatBundle);
                    }
                }

                System.out.println("OPENING PUSH NOTIFICATION AND GOING TO MAIN ACTIVITY");
                // MainActivity receives all extras of the push intent, including the raw payload,
                // so it can act on the deep link itself.
                Intent i = new Intent(context, MainActivity.class);
                if(intent.getExtras() != null) {
                    i.putExtras(intent.getExtras());
                }
                // NEW_TASK is needed because the activity is started from a receiver context
                // rather than an activity; CLEAR_TOP reuses an existing MainActivity and drops any
                // activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } catch (JSONException e) {
                // A malformed payload throws before startActivity is reached, so the tap opens
                // nothing.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {

        if (intent != null && intent.getExtras() !=null && intent.getStringExtra(KEY_PUSH_DATA) != null) {

            try {
                final JSONObject json = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
                System.out.println("PUSH RECEIVED");

                BrandedApplication appContext = BrandedApplication.getContext();
                // Chat pushes are diverted only while the chat screen is showing; otherwise they
                // fall through to a normal notification.
                boolean isOnChatScreen = appContext.isOnChatScreen();
                String deepLink = json.optString("url");
                if (deepLink != null && deepLink.startsWith("app://chat") && isOnChatScreen) {
                    Intent resp = new Intent();
                    resp.setAction(ACTION_RESP_MESSAGE);
                    resp.addCategory(Intent.CATEGORY_DEFAULT);

                    String trimmedLink = deepLink.split("app://")[1];
                    String[] chatRoomSegments = trimmedLink.split("/");
                    if (chatRoomSegments.length > 1 && !chatRoomSegments[1].isEmpty()) {
                        try {
                            String decodedChatRoom = URLDecoder.decode(chatRoomSegments[1], "UTF-8");
                            resp.putExtra("deepLinkShowName", decodedChatRoom);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the broadcast goes out for this push; no notification is posted.
                    context.sendBroadcast(resp);
                } else {
                    // normal push process
                    String title = null;
                    if (json.has("title")) {
                        title = json.getString("title");
                    }
                    String message = null;
                    if (json.has("alert")) {
                        message = json.getString("alert");
                    }
                    boolean useCustomNotificationSound = false;
                    boolean playDefaultSound = true;
                    // Any sound key switches to custom handling; playDefaultSound stays true
                    // unless the value is exactly push-sound.wav, so sound=push-sound.wav plays
                    // only the bundled sound while sound=ding plays the system defaults.
                    if (json.has("sound")) {
                        useCustomNotificationSound = true;
                        playDefaultSound = !json.getString("sound").equals("push-sound.wav");
                    }
                    // The image loads asynchronously and the notification is posted from the
                    // callback. A failed load posts it without the picture.
                    if (json.has("media-url")) {
                        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true).build();
                        final String imageUrl = json.getString("media-url");
                        // The listener runs later, so the values it needs are copied into final
                        // locals.
                        final String finalMessage = message;
                        final String finalTitle = title;
                        final boolean finalUseCustomNotificationSound = useCustomNotificationSound;
                        final boolean finalPlayDefaultSound = playDefaultSound;
                        ImageLoader.getInstance().loadImage(imageUrl, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Both branches post the same notification and pass the bitmap
                                // only when one was loaded; a push without alert text posts
                                // nothing.
                                if (loadedImage != null) {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, loadedImage, finalUseCustomNotificationSound, finalPlayDefaultSound);
                                    }
                                } else {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, null, finalUseCustomNotificationSound, finalPlayDefaultSound);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed load is routed through onLoadingComplete with no
                                // bitmap, so the push still shows as a text notification.
                                onLoadingComplete(imageUri, view, null);
                            }
                        });
                    } else {
                        // Without media, a push lacking alert text is dropped silently.
                        if (message != null) {
                            generateNotification(context, intent, title, message, null, useCustomNotificationSound, playDefaultSound);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the child notification and the group summary with the same title, text, style, sound
     * and tap action, falling back to the app name when there is no title.
     */
    private void generateNotification(Context context, Intent intent, String title, String message, Bitmap bitmap, boolean useCustomSound, boolean playDefaultSound) {
        // One Random instance supplies both the pending intent's request code and the child
        // notification id.
        Random random = new Random();

        Intent activityIntent = new Intent(context, NotificationActivity.class);
        if (intent.getExtras() != null) {
            activityIntent.putExtras(intent.getExtras());
        }
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Restricting the intent to this package makes the pending intent resolve only within the
        // app.
        activityIntent.setPackage(context.getPackageName());
        // nextInt(8999) gives 0 to 8998, so codes run from 999 to 9997; a distinct code per push
        // keeps FLAG_UPDATE_CURRENT from overwriting an earlier push's extras, since extras do not
        // count when pending intents are matched.
        int requestCode = random.nextInt(8999) + 999;
        PendingIntent resultPendingIntent;
        // FLAG_IMMUTABLE is only defined from API 23, so older devices get a mutable pending
        // intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "branded_notification_channel";

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(title == null ? context.getResources().getString(R.string.app_name) : title)
                .setContentText(message)
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(title == null ? context.getResources().getString(R.string.app_name) : title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setGroup(NOTIFICATION_GROUP_KEY);

        if (bitmap != null) {
            summaryBuilder.setLargeIcon(bitmap);
            // bigLargeIcon(null) hides the thumbnail in the expanded view so only the big picture
            // shows.
            summaryBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
            builder.setLargeIcon(bitmap);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
        } else {
            // Without a picture, the expanded view shows the full message instead of a single
            // line.
            summaryBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        SharedPreferences prefs = context.getSharedPreferences("com.quarotor.branded", Context.MODE_PRIVATE);
        boolean pushSound = true;
        // A missing PushSounds preference means sounds are on; the false default of getBoolean is
        // never used because the key is checked first.
        if (prefs.contains("PushSounds")) {
            pushSound = prefs.getBoolean("PushSounds", false);
        }

        // Three outcomes: the bundled push_sound raw resource, the system defaults via
        // DEFAULT_ALL, or vibration alone when the payload has no sound key or push sounds are
        // turned off.
        if (pushSound) {
            if (useCustomSound && !playDefaultSound) { // custom sound only
                summaryBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
            } else if (useCustomSound && playDefaultSound) {// custom sound + default
                summaryBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            } else { // vibrate only
                summaryBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        } else {
            summaryBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        int notificationId = random.nextInt(8999) + 1000;
        // The summary is posted only on N and later, where grouped notifications are bundled; it
        // is reposted under the same id, so it shows the latest push.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            notificationManager.notify(NOTIFICATION_ID /*Id of the summary notification*/, summaryBuilder.build());
        }
        // The child is posted last, with an id from 1000 to 9998.
        notificationManager.notify(notificationId, builder.build());
    }
}
