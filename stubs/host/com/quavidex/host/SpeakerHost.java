// Stand-in for the paired speaker: a bonded Bluetooth device, connected over A2DP and the headset profile.
package com.quavidex.host;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class SpeakerHost {

    public static final String NAME = "CSmart Speaker";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    public static BluetoothDevice speaker;

    public static void setUp(Application app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        speaker = adapter.getRemoteDevice(ADDRESS);
        shadowOf(speaker).setName(NAME);
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setBondedDevices(Collections.singleton(speaker));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
        shadow.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(speaker);
        shadow.setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadow.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        shadow.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
    }
}
