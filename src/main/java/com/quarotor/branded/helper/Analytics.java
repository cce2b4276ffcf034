/*
 * Each call fills a Bundle with string parameters and logs it under a fixed event name:
 * streaming_player, podcast or podcast_player. getInstance ignores its Context and always returns
 * the one shared instance, while each track call passes its own Context to FirebaseAnalytics.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

import java.util.Locale;

/** The player events, each logged to Firebase like ParseReceiver logs its push events. */
public class Analytics {

    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent("streaming_player", bundle);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String episode, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // The podcast and its title must be non-null. A 120-character title is logged as its first
        // 97 characters plus "...".
        bundle.putString("podcast", Utility.truncate(podcast.getTitle(), 97));
        bundle.putString("episode", episode);
        FirebaseAnalytics.getInstance(context).logEvent("podcast", bundle);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, Podcast podcast, Context context) {
        Bundle bundle = new Bundle();
        // Lowercasing with Locale.US keeps the value the same on every device locale, so
        // AUDIO_PAUSE becomes audio_pause.
        bundle.putString("action", event.name().toLowerCase(Locale.US));
        bundle.putString("source", source);
        bundle.putString("podcast", Utility.truncate(podcast.getTitle(), 97));
        FirebaseAnalytics.getInstance(context).logEvent("podcast_player", bundle);
    }
}
