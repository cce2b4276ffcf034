/*
 * Robolectric tests of the notification play controls. control sends an action to a receiver and
 * returns the service start it causes. playThenTapControl runs that service on a
 * ShadowMediaPlayer, taps the notification action, and feeds the resulting stop command back to
 * the same instance. Analytics is checked through log lines tagged FirebaseAnalytics.
 */
package com.quarotor.branded.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the ShadowMediaPlayer create listener; get(0) is the player the service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private Intent control(Class<?> receiver, String action) {
        app.sendBroadcast(new Intent(action).setClass(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver started no service, which the last test relies on.
        return shadowOf(app).getNextStartedService();
    }

    private void preparePlayer(String url) {
        // ShadowMediaPlayer prepares only data sources registered here. MediaInfo gives a 60000 ms
        // duration and no preparation delay, so preparation completes once the main looper is
        // idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Runs the started service, then taps its lock-screen control and runs the command that sends. */
    private Intent playThenTapControl(Class<? extends Service> serviceClass, Intent play) throws Exception {
        // Runs onStartCommand with the play intent. The idle that follows completes preparation,
        // and onPrepared starts playback.
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        Notification.Action stop = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        assertEquals("Stop", stop.title.toString());
        // Sending the action broadcasts the stop action to the control receiver, which starts the
        // service again with the pause command.
        stop.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pause = shadowOf(app).getNextStartedService();
        // withIntent reuses the same service instance, so the player created for play is the one
        // paused, and its notification now offers Play.
        service.withIntent(pause).startCommand(0, 2);
        assertFalse(players.get(0).isPlaying());
        assertEquals("Play", shadowOf(service.get()).getLastForegroundNotification().actions[0].title.toString());
        return pause;
    }

    @Test
    public void lockScreenControlsPlayAndPauseStream() throws Exception {
        preparePlayer("http://localhost:8000/stream");
        Intent play = control(NotificationPlayerBroadcastReceiver.class, "com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY");
        assertEquals(StreamService.class.getName(), play.getComponent().getClassName());
        assertEquals(StreamService.ACTION_PLAYER_PLAY, play.getAction());

        Intent pause = playThenTapControl(StreamService.class, play);
        assertEquals(StreamService.ACTION_PLAYER_STOP, pause.getAction());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("streaming_player action=play source=lock screen", events.get(0).msg);
        assertEquals("streaming_player action=pause source=lock screen", events.get(1).msg);
    }

    @Test
    public void lockScreenControlsPlayAndPauseSelectedPodcast() throws Exception {
        // The podcast is selected first, because PodcastService reads it when it creates the
        // player.
        BrandedApplication.getContext().setSelectedPodcast(new Podcast("Morning Show", "http://localhost:8000/episode.mp3"));
        preparePlayer("http://localhost:8000/episode.mp3");
        Intent play = control(NotificationPodcastPlayerBroadcastReceiver.class, "com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY");
        assertEquals(PodcastService.class.getName(), play.getComponent().getClassName());

        Intent pause = playThenTapControl(PodcastService.class, play);
        // The pause command must go back to PodcastService, because the podcast receiver is that
        // service's control receiver.
        assertEquals(PodcastService.class.getName(), pause.getComponent().getClassName());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // A null episode is logged as the text null. Index 2 holds an event this test does not
        // check.
        assertEquals("podcast action=play episode=null podcast=Morning Show", events.get(0).msg);
        assertEquals("podcast_player action=audio_playback podcast=Morning Show source=lock screen", events.get(1).msg);
        assertEquals("podcast_player action=audio_pause podcast=Morning Show source=lock screen", events.get(3).msg);
    }

    @Test
    public void podcastControlWithoutSelectedPodcastDoesNothing() {
        // With no podcast selected, the podcast receiver starts no service and logs nothing.
        assertNull(control(NotificationPodcastPlayerBroadcastReceiver.class, "com.quarotor.wjod1033.BROADCAST_PLAYER_PLAY"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }
}
