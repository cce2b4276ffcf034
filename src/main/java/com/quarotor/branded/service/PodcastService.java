/*
 * Each hook reads the podcast held by BrandedApplication at call time, so one must be selected
 * before the service starts. The URL is read once, when the player is created, and the title is
 * read each time the notification is built.
 */
package com.quarotor.branded.service;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

/** StreamService for the selected podcast: its audio, its title and the podcast receiver's controls. */
public class PodcastService extends StreamService {

    @Override
    protected String getStreamUrl() {
        return BrandedApplication.getContext().getSelectedPodcast().getAudioUrl();
    }

    @Override
    protected String getTitleText() {
        return BrandedApplication.getContext().getSelectedPodcast().getTitle();
    }

    @Override
    protected Class<?> getControlReceiver() {
        return NotificationPodcastPlayerBroadcastReceiver.class;
    }
}
