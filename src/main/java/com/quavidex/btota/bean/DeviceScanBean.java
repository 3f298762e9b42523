/*
 * Pairs a BluetoothDevice found by an LE scan with its signal strength; address and name are read
 * from the device on each call, and the RSSI can be replaced.
 */
package com.quavidex.btota.bean;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the BLE scan list.
 */
public class DeviceScanBean {
    private final BluetoothDevice mDevice;
    private int mRssi;

    public DeviceScanBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
    }

    public String getMacAddress() {
        return mDevice.getAddress();
    }

    public String getDeviceName() {
        return mDevice.getName();
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }
}
