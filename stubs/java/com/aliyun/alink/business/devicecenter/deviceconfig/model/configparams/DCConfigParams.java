// Stand-in for the Alink device-center SDK: Wi-Fi provisioning parameters.
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

public class DCConfigParams {
    public String ssid, password;

    @Override
    public String toString() {
        return "ssid=" + ssid;
    }
}
