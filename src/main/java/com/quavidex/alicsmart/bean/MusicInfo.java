/*
 * Mutable track record passed to the players. Apart from duration and the select flag, every field
 * is fixed at construction, and the attached Bitmap is held as given. Album name and artist are
 * stored, but album has no getter here.
 */
package com.quavidex.alicsmart.bean;

import android.graphics.Bitmap;

/**
 * One track for the players. id and albumId are media-store ids, negative for a track that is
 * not on the phone (its art is then loaded from albumUrl); duration is in ms.
 */
public class MusicInfo {

    private long id;
    private long albumId;
    private String title;
    private String url;
    private long duration;
    private String album;
    private String artist;
    private String albumUrl;
    private Bitmap bitmap;
    /**
     * UI selection flag that defaults to false. It can be set but has no getter in this class.
     */
    private boolean select;

    public MusicInfo(long id, long albumId, String title, String url, long duration, String album,
                     String artist, String albumUrl, Bitmap bitmap) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.albumUrl = albumUrl;
        this.bitmap = bitmap;
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * duration is the only media field that can change after construction.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        // toString leaves out albumUrl, bitmap and select. For example, id 5 and albumId 2 print
        // as "MusicInfo [id=5, albumId=2, title=...".
        return "MusicInfo [id=" + id + ", albumId=" + albumId + ", title=" + title + ", url=" + url
                + ", duration=" + duration + ", album=" + album + ", artist=" + artist + "]";
    }
}
