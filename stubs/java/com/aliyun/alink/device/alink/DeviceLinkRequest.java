// Stand-in for the Alink device SDK: a device-to-cloud call.
package com.aliyun.alink.device.alink;

import java.util.Map;

public class DeviceLinkRequest {
    final String method;
    Map<String, Object> params;

    public DeviceLinkRequest(String method) {
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
