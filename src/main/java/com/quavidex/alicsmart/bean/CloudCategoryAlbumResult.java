/*
 * Getter-only page of albums with its status, page number and total count. albums starts as an
 * empty list rather than null.
 */
package com.quavidex.alicsmart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /categories/{id}/hot_albums: one page of albums and the total.
 */
public class CloudCategoryAlbumResult {

    private int ret;
    private int page;
    private int total_count;
    private List<CloudAlbumsEntity> albums = new ArrayList<>();

    public int getRet() {
        return ret;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<CloudAlbumsEntity> getAlbums() {
        return albums;
    }
}
