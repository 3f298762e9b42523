// Stand-in for the Alink device SDK: the device identity.
package com.aliyun.alink.device;

public class AlinkDeviceParams {
    public String manufacturer, name, category, type, model, mac, sn, productKey, productSecret;
}
