/*
 * Getter-only search reply with ret, page, total_count and a TrackEntity list that starts empty.
 * Each track carries its album id and title.
 */
package com.quavidex.alicsmart.cloudhttp;

import com.quavidex.alicsmart.bean.TrackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /search/tracks.
 */
public class TrackSearchResult {

    private int ret;
    private int page;
    private int total_count;
    private List<TrackEntity> tracks = new ArrayList<>();

    public int getRet() {
        return ret;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<TrackEntity> getTracks() {
        return tracks;
    }
}
