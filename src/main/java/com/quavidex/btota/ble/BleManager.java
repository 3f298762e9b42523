package com.quavidex.btota.ble;

/**
 * Holds the running BleApiConfig service; null until the service is up.
 */
public class BleManager {
    private static BleManager mInstance;
    private BleApiConfig mBleApi;

    /**
     * Created on first use. synchronized so that concurrent callers share one instance.
     */
    public static synchronized BleManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleManager();
        }
        return mInstance;
    }

    /**
     * Null until BleApiConfig.onCreate has run.
     */
    public BleApiConfig getmBleApi() {
        return mBleApi;
    }

    public void setmBleApi(BleApiConfig bleApi) {
        mBleApi = bleApi;
    }
}
