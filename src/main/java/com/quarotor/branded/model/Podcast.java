/*
 * An immutable title and audio URL. PodcastService plays the URL and shows the title, and
 * Analytics logs the title.
 */
package com.quarotor.branded.model;

public class Podcast {

    private final String title;
    private final String audioUrl;

    public Podcast(String title, String audioUrl) {
        this.title = title;
        this.audioUrl = audioUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
