/*
 * Holds the track the speaker reports as current, filled by Gson from JSON keys named exactly like
 * the fields. Any key missing from the JSON leaves its field null, and because there are only
 * getters, the object does not change after parsing.
 */
package com.quavidex.alicsmart.entity;

/**
 * Gson model of the speaker's current-music JSON (the getPlayMeta data); duration is "mm:ss".
 */
public class CurMusicEntity {

    private String name;
    private String artist;
    private String collectionName;
    private String logo;
    private String playUrl;
    private String ttsUrl;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private String duration;

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getLogo() {
        return logo;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public String getDuration() {
        return duration;
    }
}
