/*
 * Receives LocalDevice discoveries, with plain finds and auth finds arriving on separate methods.
 */
package com.aliyun.alink.business.devicecenter;

public interface LocalDeviceListener {
    void onDeviceFound(LocalDevice device);

    void onAuthDeviceFound(LocalDevice device);
}
