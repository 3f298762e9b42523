package com.quavidex.alicsmart.bean;

/**
 * One track found by search: an album track with its album.
 */
public class TrackEntity extends CloudTrackEntity {

    /**
     * A String here, while CloudAlbumsEntity's id is an int.
     */
    private String album_id;
    private String album_title;

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_title() {
        return album_title;
    }
}
