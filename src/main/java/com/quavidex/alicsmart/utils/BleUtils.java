package com.quavidex.alicsmart.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quavidex.alicsmart.CSmartApplication;

/**
 * Bluetooth helper on the application context, usable without an activity.
 */
public class BleUtils {

    /**
     * The phone's Bluetooth adapter, or null if it has none.
     */
    public static BluetoothAdapter getBleAdapter() {
        BluetoothManager bm = (BluetoothManager) CSmartApplication.getInstance()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return bm.getAdapter();
    }
}
