// Stand-in for the paired speaker: a bonded Bluetooth device, connected over A2DP and the headset profile.
package com.quavidex.host;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class SpeakerHost {

    public static final String NAME = "CSmart Speaker";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    public static BluetoothDevice speaker;
    private static Application app;
    private static BluetoothA2dp a2dp;
    private static BluetoothHeadset headset;

    public static void setUp(Application app) {
        SpeakerHost.app = app;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        speaker = adapter.getRemoteDevice(ADDRESS);
        shadowOf(speaker).setName(NAME);
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setBondedDevices(Collections.singleton(speaker));
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadow.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadow.setProfileProxy(BluetoothProfile.HEADSET, headset);
        connection(BluetoothProfile.STATE_CONNECTED);
    }

    /** For runs: the speaker drops (STATE_DISCONNECTED) or comes back (STATE_CONNECTED); the phone tells the apps. */
    public static void setConnected(boolean connected) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        connection(state);
        // Only the A2DP broadcast is sent, with no EXTRA_PREVIOUS_STATE, though the headset state
        // changes too; a phone also reports the previous state and sends the headset profile's own
        // broadcast.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
    }

    private static void connection(int state) {
        ShadowBluetoothAdapter shadow = shadowOf(BluetoothAdapter.getDefaultAdapter());
        shadowOf(a2dp).addDevice(speaker, state);
        shadowOf(headset).addDevice(speaker, state);
        shadow.setProfileConnectionState(BluetoothProfile.A2DP, state);
        shadow.setProfileConnectionState(BluetoothProfile.HEADSET, state);
    }
}
