/*
 * Routes the Konke provision result into the shared ConfigStrategy.onProvisioned path, using the
 * strategy and callback fixed at construction.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.KonkeUtil;

/**
 * Konke result: stops the provisioning and reports the device MAC (ConfigStrategy.onProvisioned).
 */
public class XkProvisionCallback implements KonkeUtil.ProvisionCallback {
    private static final String TAG = "AlinkDC_XKConfigStrategy";

    private final XkConfigStrategy strategy;
    private final IConfigCallback callback;

    public XkProvisionCallback(XkConfigStrategy strategy, IConfigCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    @Override
    public void onProvisioned(String mac) {
        ALog.d(TAG, "onProvisioned(),mac=" + mac);
        // The strategy is stopped before reporting, and the MAC is upper-cased, for example
        // "0c:ff" becomes "0C:FF". A null mac throws only after the stop.
        ConfigStrategy.onProvisioned(strategy, callback, mac);
    }
}
