package com.quavidex.alicsmart.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.quavidex.alicsmart.CSmartApplication;

/**
 * Keeps the last AMap location fix, used for the voice navigation search.
 */
public class GaodeUtils implements AMapLocationListener {
    private static GaodeUtils mInstance = null;

    private AMapLocation aMapLocation;

    public static synchronized GaodeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GaodeUtils();
        }
        return mInstance;
    }

    public void startLocation() {
        // The client is not kept. Every client started here reports into the same field through
        // onLocationChanged.
        AMapLocationClient client = new AMapLocationClient(CSmartApplication.getInstance());
        client.setLocationListener(this);
        client.startLocation();
    }

    /**
     * The last fix, or null before the first one.
     */
    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stored as delivered, without checking whether the fix succeeded.
        aMapLocation = location;
    }
}
