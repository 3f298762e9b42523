// Stand-in for the Alink device-center SDK: Opple provisioning parameters (the phone's IPv4 address as an int).
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

public class DCOppleConfigParams extends DCConfigParams {
    public int int_ip;
}
