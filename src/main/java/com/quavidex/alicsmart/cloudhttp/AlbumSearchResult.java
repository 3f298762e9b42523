package com.quavidex.alicsmart.cloudhttp;

import com.quavidex.alicsmart.bean.CloudCategoryAlbumResult;

/**
 * Reply of /search/albums: the same shape as a page of hot albums.
 */
public class AlbumSearchResult extends CloudCategoryAlbumResult {
}
