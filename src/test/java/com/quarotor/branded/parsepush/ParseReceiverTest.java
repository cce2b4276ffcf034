/*
 * Robolectric tests of push handling. push broadcasts ACTION_PUSH_RECEIVE with a JSON payload,
 * idles the main looper so the receiver handles it, and returns every notification then posted.
 * Notifications persist within a test, so cases that push more than once call cancelAll in
 * between. Analytics is checked through the log lines tagged FirebaseAnalytics, whose keys appear
 * in sorted order.
 */
package com.quarotor.branded.parsepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseReceiverTest {

    /**
     * This is the manifest's BrandedApplication, whose onCreate has already run;
     * appStartsOnMainActivity checks this with assertSame.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private List<Notification> push(String json) {
        // setPackage limits delivery to this app's receivers. The receiver runs only once the main
        // looper is idled.
        app.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, json));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notificationManager).getAllNotifications();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns whatever CharSequence the extra holds into a String, so it can be
        // compared with a literal. A missing extra becomes the text null.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void appStartsOnMainActivity() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        assertSame(app, BrandedApplication.getContext());
        assertNotNull(notificationManager.getNotificationChannel("branded_notification_channel"));
    }

    @Test
    public void pushPostsNotificationAndGroupSummary() {
        // One push posts two notifications: the one under ParseReceiver.NOTIFICATION_ID and a
        // group summary. Both carry the same title, text, group and channel.
        List<Notification> posted = push("{\"title\":\"News\",\"alert\":\"Hello\"}");
        assertEquals(2, posted.size());
        assertNotNull(shadowOf(notificationManager).getNotification(ParseReceiver.NOTIFICATION_ID));
        for (Notification notification : posted) {
            assertEquals("News", text(notification, Notification.EXTRA_TITLE));
            assertEquals("Hello", text(notification, Notification.EXTRA_TEXT));
            assertEquals(ParseReceiver.NOTIFICATION_GROUP_KEY, notification.getGroup());
            assertEquals("branded_notification_channel", notification.getChannelId());
        }
    }

    @Test
    public void pushWithoutTitleUsesAppNameAndWithoutAlertPostsNothing() {
        // A payload with a title but no alert posts nothing. One with an alert but no title takes
        // the app name as its title.
        assertTrue(push("{\"title\":\"News\"}").isEmpty());
        assertEquals(app.getString(R.string.app_name), text(push("{\"alert\":\"Hello\"}").get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void soundRuleAndPushSoundsPreference() {
        // push-sound.wav must map to the bundled raw resource URI. Any other sound name gives
        // DEFAULT_ALL, and no sound gives DEFAULT_VIBRATE. With the PushSounds preference off, the
        // bundled sound is dropped and only vibration remains.
        Uri bundled = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.push_sound);
        assertEquals(bundled, push("{\"alert\":\"a\",\"sound\":\"push-sound.wav\"}").get(0).sound);
        // Cleared so the list holds only the next push's notifications.
        notificationManager.cancelAll();
        assertEquals(Notification.DEFAULT_ALL, push("{\"alert\":\"a\",\"sound\":\"bell.wav\"}").get(0).defaults);
        notificationManager.cancelAll();
        assertEquals(Notification.DEFAULT_VIBRATE, push("{\"alert\":\"a\"}").get(0).defaults);
        notificationManager.cancelAll();
        app.getSharedPreferences("com.quarotor.branded", Context.MODE_PRIVATE).edit().putBoolean("PushSounds", false).commit();
        Notification muted = push("{\"alert\":\"a\",\"sound\":\"push-sound.wav\"}").get(0);
        assertNull(muted.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, muted.defaults);
    }

    private List<Notification> pushWithImage(String mediaUrl) throws InterruptedException {
        List<Notification> posted = push("{\"alert\":\"Look\",\"media-url\":\"" + mediaUrl + "\"}");
        // Universal Image Loader decodes on its own threads and posts back to the main looper.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            posted = shadowOf(notificationManager).getAllNotifications();
        }
        return posted;
    }

    @Test
    public void pushWithMediaUrlShowsPictureOrTextWhenItFails() throws InterruptedException {
        List<Notification> posted = pushWithImage("drawable://" + R.drawable.ic_notification);
        assertEquals(2, posted.size());
        assertNotNull(posted.get(0).getLargeIcon());
        assertNotNull(posted.get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
        notificationManager.cancelAll();
        posted = pushWithImage("file:///missing/picture.png");
        assertEquals(2, posted.size());
        assertEquals("Look", text(posted.get(0), Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void chatPushOnChatScreenBroadcastsDecodedRoomInstead() {
        BrandedApplication.getContext().setOnChatScreen(true);
        // With the chat screen flagged and a chat URL, nothing is posted. The receiver instead
        // broadcasts ACTION_RESP_MESSAGE with the room name URL-decoded, so Morning%20Show becomes
        // Morning Show.
        assertTrue(push("{\"alert\":\"Hi\",\"url\":\"app://chat/Morning%20Show\"}").isEmpty());
        // Index 1, because index 0 is the receive broadcast the test itself sent.
        Intent resp = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(ParseReceiver.ACTION_RESP_MESSAGE, resp.getAction());
        assertEquals("Morning Show", resp.getStringExtra("deepLinkShowName"));
    }

    @Test
    public void tapOpensMainActivityWithExtrasAndLogsTruncatedEvent() throws Exception {
        // A 120-character alert checks that the tap event's message is cut to 97 characters plus
        // "...".
        String alert = "x".repeat(120);
        Notification notification = push("{\"alert\":\"" + alert + "\",\"url\":\"app://chat/Room\",\"pushStatusId\":\"s1\"}").get(0);
        notification.contentIntent.send();
        // The activity intent the tap started is fed to NotificationActivity. After idling, the
        // receiver has handled its open broadcast and started MainActivity with the push data.
        Intent tap = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(NotificationActivity.class, tap).create();
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA).contains("app://chat/Room"));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("push_notification_tap alert_id=s1 message=" + "x".repeat(97) + "... source=push_notification url=app://chat/Room",
                events.get(0).msg);
        assertEquals("live_chat action=entry origin=message push", events.get(1).msg);
    }

    @Test
    public void invalidJsonPostsAndOpensNothing() {
        assertTrue(push("{not json").isEmpty());
        app.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{not json"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
