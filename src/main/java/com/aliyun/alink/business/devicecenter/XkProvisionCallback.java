package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.KonkeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Konke result: stops the provisioning and reports the device MAC, upper-cased as Opple does.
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
        strategy.stopConfig();
        Map retMap = new HashMap<>();
        retMap.put("mac", mac.toUpperCase());
        AlinkHelper.onSuccCallback(retMap, callback);
    }
}
