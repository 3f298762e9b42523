/*
 * Getter-only reply in which page and total_count sit at the top level, while the track list is
 * nested one level down inside the album object.
 */
package com.quavidex.alicsmart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /albums/{id}/tracks: page and total at the top, the tracks under album.
 */
public class CloudCategoryAlbumTrackResult {

    private int ret;
    private int page;
    private int total_count;
    private AlbumBean album;

    public int getRet() {
        return ret;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public AlbumBean getAlbum() {
        return album;
    }

    /**
     * Holder for the reply's album object. It carries just the tracks list, which starts empty
     * rather than null.
     */
    public static class AlbumBean {
        private List<CloudTrackEntity> tracks = new ArrayList<>();

        public List<CloudTrackEntity> getTracks() {
            return tracks;
        }
    }
}
