/*
 * Routes EasyLink's provision result into the shared ConfigStrategy.onProvisioned path, using the
 * strategy and callback fixed at construction.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;

/**
 * EasyLink result: stops the connector and reports the device MAC (ConfigStrategy.onProvisioned).
 */
public class WiimuProvisionCallback implements EasylinkConnector.ProvisionCallback {
    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    private final WiimuConfigStrategy strategy;
    private final IConfigCallback callback;

    public WiimuProvisionCallback(WiimuConfigStrategy strategy, IConfigCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    @Override
    public void onProvisioned(String mac) {
        ALog.d(TAG, "onProvisioned(),mac=" + mac);
        // stopConfig runs first, then the MAC is upper-cased into the result map, for example
        // "a0:b1" becomes "A0:B1". A null mac throws from toUpperCase after the stop has already
        // happened.
        ConfigStrategy.onProvisioned(strategy, callback, mac);
    }
}
