/*
 * Getter-only album record with no setters or constructor, so its values arrive only by filling
 * fields from the parsed reply. Renaming a field changes which key fills it.
 */
package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * One Ximalaya album; field names are the JSON keys.
 */
public class CloudAlbumsEntity implements Serializable {

    private int id;
    private String title;
    private String intro;
    private String nickname;
    private String cover_url_middle;
    private String cover_url_large;
    private int tracks_count;
    /**
     * plays_count is a long, unlike tracks_count, so play totals above the int range still fit.
     */
    private long plays_count;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCover_url_middle() {
        return cover_url_middle;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }

    public int getTracks_count() {
        return tracks_count;
    }

    public long getPlays_count() {
        return plays_count;
    }
}
