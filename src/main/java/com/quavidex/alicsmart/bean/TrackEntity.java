package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * One track found by search, with its album; duration in seconds.
 */
public class TrackEntity implements Serializable {

    private String title;
    private String nickname;
    private String album_id;
    private String album_title;
    private String play_url_64;
    private double duration;
    private String cover_url_large;

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_title() {
        return album_title;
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
