/*
 * Read-only track record with a title, uploader nickname, play URL and cover URL. It has getters
 * only, and TrackEntity extends it for search results.
 */
package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * One track of an album; duration in seconds.
 */
public class CloudTrackEntity implements Serializable {

    private String title;
    private String nickname;
    private String play_url_64;
    /**
     * duration is a double in seconds, while MusicInfo keeps milliseconds, so moving a value
     * between them needs a times-1000 step.
     */
    private double duration;
    private String cover_url_large;

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlay_url_64() {
        return play_url_64;
    }

    public double getDuration() {
        return duration;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }
}
