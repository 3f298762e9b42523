// Stand-in for the AMap POI search: searches a small POI file (system property stubs.poi, default stubs/data/poi.json).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize;
        private int pageNum;

        /**
         * ctgr is ignored, unlike the SDK, where it narrows the search to POI types; this stub
         * filters only by keyword, city and bound.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = search();
                listener.onPoiSearched(result, result == null ? 1900 : 1000);
            }
        });
    }

    // places whose name or address holds the keyword, in the query's city and within the bound, one page of them
    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        try {
            String path = System.getProperty("stubs.poi", "stubs/data/poi.json");
            JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject poi = all.getJSONObject(i);
                String title = poi.getString("title");
                String address = poi.getString("address");
                double lat = poi.getDouble("lat");
                double lon = poi.getDouble("lon");
                // A POI matches on a plain, case-sensitive substring test on its title or address,
                // and results keep the file's order, unlike the SDK, whose matching and ordering
                // run on AMap's servers.
                if (!title.contains(query.keyword) && !address.contains(query.keyword)) {
                    continue;
                }
                if (!TextUtils.isEmpty(query.city) && !query.city.equals(poi.getString("city"))) {
                    continue;
                }
                if (bound != null) {
                    float[] distance = new float[1];
                    Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), lat, lon, distance);
                    if (distance[0] > bound.radius) {
                        continue;
                    }
                }
                found.add(new PoiItem(title, address, poi.getString("adCode"), new LatLonPoint(lat, lon)));
            }
        } catch (IOException | JSONException e) {
            return null;
        }
        int from = Math.min((query.pageNum - 1) * query.pageSize, found.size());
        return new PoiResult(new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size()))));
    }
}
