package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

import java.util.HashMap;
import java.util.Map;

/**
 * One Wi-Fi provisioning technique; the result goes to the callback.
 */
public interface ConfigStrategy {
    /**
     * Starts provisioning. Success or failure arrives later through cb.
     */
    void startConfig(IConfigCallback cb, DCConfigParams params);

    void stopConfig();

    /** A provisioned device: stops the strategy and reports its MAC, upper-cased as Opple does. */
    static void onProvisioned(ConfigStrategy strategy, IConfigCallback callback, String mac) {
        // The strategy is stopped first, so it is already stopped when the success callback runs.
        strategy.stopConfig();
        Map retMap = new HashMap<>();
        // A null mac throws here. By then the strategy is stopped, so no result is reported.
        retMap.put("mac", mac.toUpperCase());
        AlinkHelper.onSuccCallback(retMap, callback);
    }
}
