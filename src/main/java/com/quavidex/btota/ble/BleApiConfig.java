/*
 * Service that owns the Bluetooth adapter, starts and stops LE scans for callers, and opens GATT
 * connections keyed by MAC address. mGatts holds each gatt from connect until its link drops.
 * mConnected holds the addresses that have reached STATE_CONNECTED, and the two sets together
 * answer isConnected and isConnecting. In onCreate the service publishes itself through
 * BleManager, which is how other code reaches it.
 */
package com.quavidex.btota.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import com.quavidex.alicsmart.utils.Constants;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE link to the speaker (for OTA): LE scan and GATT connect over the Android BLE API.
 * Connection changes are broadcast with the device address.
 */
public class BleApiConfig extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.quavidex.btota.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.quavidex.btota.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECT_FAIL = "com.quavidex.btota.ACTION_GATT_CONNECT_FAIL";
    public static final String EXTRA_ADDRESS = "address";

    private BluetoothAdapter mAdapter;
    /**
     * Concurrent collections let the GATT callback and callers on other threads read and change
     * them at the same time.
     */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    private final Set<String> mConnected = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            String action;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected.add(address);
                action = ACTION_GATT_CONNECTED;
            } else {
                // Closing and removing the gatt lets a later connect to this address start fresh,
                // and makes isConnecting false again.
                gatt.close();
                mGatts.remove(address);
                // Dropped before it was ever connected: the connect failed
                action = mConnected.remove(address) ? ACTION_GATT_DISCONNECTED : ACTION_GATT_CONNECT_FAIL;
            }
            // Receivers get the action together with the device address in EXTRA_ADDRESS.
            sendBroadcast(new Intent(action).putExtra(EXTRA_ADDRESS, address));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        BleManager.getInstance().setmBleApi(this);
        // Sticky, so MainActivity gets it whenever it registers
        sendStickyBroadcast(new Intent(Constants.ACTION_BLE_START));
    }

    public boolean startScan(BluetoothAdapter.LeScanCallback callback) {
        return mAdapter.startLeScan(callback);
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        mAdapter.stopLeScan(callback);
    }

    public boolean connect(String mac) {
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        // autoConnect is false, so this is a direct attempt. A true return only means the attempt
        // began; the outcome arrives later in mGattCallback as a broadcast.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            return false;
        }
        // A second connect to the same MAC replaces the stored gatt.
        mGatts.put(mac, gatt);
        return true;
    }

    public boolean isConnected(String mac) {
        return mConnected.contains(mac);
    }

    public boolean isConnecting(String mac) {
        // Between connect and the first state callback, the MAC is in mGatts but not in
        // mConnected, so it counts as connecting.
        return mGatts.containsKey(mac) && !mConnected.contains(mac);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; callers reach it through BleManager.
        return null;
    }
}
