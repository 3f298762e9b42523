/*
 * Receives each device found in AP-setup mode as a LocalDevice.
 */
package com.aliyun.alink.business.devicecenter;

public interface ApSetupDeviceListener {
    void onApSetupDeviceFound(LocalDevice device);
}
