package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * EasyLink result: stops the connector and reports the device MAC, upper-cased as Opple does.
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
        strategy.stopConfig();
        Map retMap = new HashMap<>();
        retMap.put("mac", mac.toUpperCase());
        AlinkHelper.onSuccCallback(retMap, callback);
    }
}
