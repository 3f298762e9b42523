// Stand-in for the AMap navigation SDK: the "route" is the straight line to the destination; guidance is only a state,
// nothing moves.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Route calculation notifies every listener synchronously, before calculateDriveRoute returns,
 * unlike the SDK, which calculates in the background and reports later.
 */
public class AMapNavi {
    public static final int GPS = 1;
    private static AMapNavi sInstance;
    private final List<AMapNaviListener> mListeners = new ArrayList<>();
    private volatile int mNaviType;

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi();
        }
        return sInstance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        mListeners.add(listener);
    }

    public boolean calculateDriveRoute(double fromLat, double fromLon, double toLat, double toLon) {
        float[] distance = new float[1];
        Location.distanceBetween(fromLat, fromLon, toLat, toLon, distance);
        for (AMapNaviListener listener : mListeners) {
            listener.onCalculateRouteSuccess((int) distance[0]);
        }
        return true;
    }

    public boolean startNavi(int naviType) {
        mNaviType = naviType;
        return true;
    }

    /** The guidance running (GPS), 0 when none. */
    public int getNaviType() {
        return mNaviType;
    }

    public void stopNavi() {
        mNaviType = 0;
    }

    public void destroy() {
        mListeners.clear();
        synchronized (AMapNavi.class) {
            sInstance = null;
        }
    }
}
