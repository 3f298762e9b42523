// Stand-in for the Alink device SDK: posts device data to the in-process speaker cloud, which answers an ASR
// token request by pushing an AsrAuthToken command.
package com.aliyun.alink.device.alink;

import com.aliyun.alink.device.AlinkDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceLinkBusiness {
    /** For runs: the device data posted to the cloud, latest last. */
    public static final List<Map<String, Object>> posted = new CopyOnWriteArrayList<>();

    public void request(DeviceLinkRequest request) {
        if ("postDeviceData".equals(request.method) && request.params != null) {
            posted.add(request.params);
        }
        if ("postDeviceData".equals(request.method) && request.params != null
                && request.params.containsKey("GetAsrAuthToken")) {
            AlinkDevice.push("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"AsrAuthToken\"],"
                    + "\"AsrAuthToken\":{\"value\":{\"token\":\"" + UUID.randomUUID() + "\",\"expire\":3600}}}}");
        }
    }
}
