/*
 * Sits between MainActivity and DeviceConnectModel. It builds the model from the application
 * context, the given BLE config and itself, forwards scan, connect and status calls to it, and
 * passes connection results back to the activity. Scan results handed to addDevice go into one
 * list of named devices, kept unique by MAC address. startScan and stopScan run the model calls on
 * new background threads, so their boolean results are only logged.
 */
package com.quavidex.btota.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.btota.bean.DeviceScanBean;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.model.DeviceConnectModel;

import java.util.ArrayList;

public class ConnectPresenter {
    private static final String TAG = ConnectPresenter.class.getSimpleName();
    MainActivity mActivity;
    Context mContext;

    /**
     * The same list object is passed to the activity on every notify. clearScanDevices empties it
     * without notifying.
     */
    private ArrayList<DeviceScanBean> deviceScanList = new ArrayList<DeviceScanBean>();

    DeviceConnectModel mDeviceConnectModel;

    public ConnectPresenter(MainActivity clientActivity, BleApiConfig bleApiBtLight) {
        mActivity = clientActivity;
        mContext = mActivity.getApplicationContext();
        mDeviceConnectModel = new DeviceConnectModel(mContext, bleApiBtLight, this);
    }

    public void unRegistBroadCastReceive() {
        mDeviceConnectModel.unRegistBroadCastReceive();
    }

    public boolean isDeviceConnected(String mac) {
        return mDeviceConnectModel.isDeviceConnected(mac);
    }

    public boolean isDeviceConnecting(String mac) {
        return mDeviceConnectModel.isDeviceConnecting(mac);
    }

    public void startScan() {
        // The activity gets the current list, which may have just been cleared, before the scan
        // thread starts.
        mActivity.notifyScanAdapterDataChange(deviceScanList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "startScan");
                boolean state = mDeviceConnectModel.startScan();
                Log.e(TAG, "startScan:state : " + state);
            }
        }).start();
    }

    public void clearScanDevices() {
        deviceScanList.clear();
    }

    public void stopScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "stopScan");
                boolean success = mDeviceConnectModel.stopScan();
                Log.e(TAG, "stopScan : " + success);
            }
        }).start();
    }

    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        boolean deviceFound = false;
        // Devices with a null or empty name are dropped, and known devices get no RSSI update
        // either. The "".equals form avoids calling a method on a null name.
        if (!"".equals(device.getName()) && null != device.getName()) {
            synchronized (deviceScanList) {
                for (DeviceScanBean listDev : deviceScanList) {
                    if (listDev.getMacAddress().equals(device.getAddress())) {
                        deviceFound = true;
                        listDev.setRssi(rssi);

                        break;
                    }
                }
            }
            // Example: a device seen at RSSI -60 and then at -50 keeps one entry whose RSSI
            // becomes -50. Only the first sighting adds an entry and notifies the activity.
            if (!deviceFound) {
                Log.e(TAG, device.getAddress() + "  " + device.getName());
                DeviceScanBean dsb = new DeviceScanBean(device, rssi, scanRecord);
                deviceScanList.add(dsb);
                mActivity.notifyScanAdapterDataChange(deviceScanList);
            }
        }
    }

    public void connectDevice(String mac) {
        mDeviceConnectModel.connectDevice(mac);
    }

    /**
     * Success here only re-sends the scan list. deviceConnected is what reports the MAC to the
     * activity.
     */
    public void connectDeviceSuccess(String mac) {
        mActivity.notifyScanAdapterDataChange(deviceScanList);
    }

    public void connectDeviceFail(String mac) {
        mActivity.connectDeviceFail();
    }

    public void deviceConnected(String mac) {
        mActivity.connectDeviceSuccess(mac);
    }


    public void deviceDisConnected(String mac) {
        mActivity.connectDisDevice(mac);
    }
}
