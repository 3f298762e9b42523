package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.KonkeUtil;

/**
 * Callback of the stop-only KonkeUtil; a result arriving there is only logged.
 */
public class XkStopCallback implements KonkeUtil.ProvisionCallback {
    private static final String TAG = "AlinkDC_XKConfigStrategy";

    /**
     * The strategy is not kept, so a result arriving here changes nothing.
     */
    public XkStopCallback(XkConfigStrategy strategy) {
    }

    @Override
    public void onProvisioned(String mac) {
        ALog.d(TAG, "stop callback,mac=" + mac);
    }
}
