package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

/**
 * One Wi-Fi provisioning technique; the result goes to the callback.
 */
public interface ConfigStrategy {
    void startConfig(IConfigCallback cb, DCConfigParams params);

    void stopConfig();
}
