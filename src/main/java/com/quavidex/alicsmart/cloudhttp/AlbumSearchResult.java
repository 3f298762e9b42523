package com.quavidex.alicsmart.cloudhttp;

import com.quavidex.alicsmart.bean.CloudAlbumsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /search/albums.
 */
public class AlbumSearchResult {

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
