/*
 * Links a ConnectPresenter to the BleApiConfig service. Scan hits go from the LE callback straight
 * to presenter.addDevice. The service's connection broadcasts become presenter calls for the same
 * MAC. The receiver is registered in the constructor, so unRegistBroadCastReceive must be called
 * once when the model is dropped.
 */
package com.quavidex.btota.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.presenter.ConnectPresenter;

/**
 * Scan and connect through BleApiConfig; results go back to the presenter.
 */
public class DeviceConnectModel {
    private final Context mContext;
    private final BleApiConfig mBleApi;
    private final ConnectPresenter mPresenter;

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mPresenter.addDevice(device, rssi, scanRecord);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mac = intent.getStringExtra(BleApiConfig.EXTRA_ADDRESS);
            String action = intent.getAction();
            if (BleApiConfig.ACTION_GATT_CONNECTED.equals(action)) {
                // A successful connect is reported twice: as the result of the attempt and as a
                // connected device.
                mPresenter.connectDeviceSuccess(mac);
                mPresenter.deviceConnected(mac);
            } else if (BleApiConfig.ACTION_GATT_DISCONNECTED.equals(action)) {
                mPresenter.deviceDisConnected(mac);
            } else {
                // The only other action the filter lets through is ACTION_GATT_CONNECT_FAIL.
                mPresenter.connectDeviceFail(mac);
            }
        }
    };

    public DeviceConnectModel(Context context, BleApiConfig bleApi, ConnectPresenter presenter) {
        mContext = context;
        mBleApi = bleApi;
        mPresenter = presenter;
        // These are the three actions BleApiConfig broadcasts.
        IntentFilter filter = new IntentFilter(BleApiConfig.ACTION_GATT_CONNECTED);
        filter.addAction(BleApiConfig.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleApiConfig.ACTION_GATT_CONNECT_FAIL);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unRegistBroadCastReceive() {
        mContext.unregisterReceiver(mReceiver);
    }

    public boolean isDeviceConnected(String mac) {
        return mBleApi.isConnected(mac);
    }

    public boolean isDeviceConnecting(String mac) {
        return mBleApi.isConnecting(mac);
    }

    public boolean startScan() {
        return mBleApi.startScan(mScanCallback);
    }

    public boolean stopScan() {
        // stopLeScan returns nothing, so this always reports true.
        mBleApi.stopScan(mScanCallback);
        return true;
    }

    public void connectDevice(String mac) {
        // A false result means no gatt was created and no broadcast will follow, so the failure is
        // reported here. Otherwise the receiver reports the outcome.
        if (!mBleApi.connect(mac)) {
            mPresenter.connectDeviceFail(mac);
        }
    }
}
