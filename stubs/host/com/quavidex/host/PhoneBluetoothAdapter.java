// Stand-in for the phone's Bluetooth adapter. As on a phone, a profile proxy reaches its listener later on the main
// thread, and closing a proxy ends only the caller's use of it (Robolectric's adapter answers at once, and a close
// drops the proxy for every app and calls every listener back as if Bluetooth had gone away).
package com.quavidex.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean getProfileProxy(final Context context, final BluetoothProfile.ServiceListener listener,
            final int profile) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PhoneBluetoothAdapter.super.getProfileProxy(context, listener, profile);
            }
        });
        return hasActiveProfileProxy(profile);
    }

    @Implementation
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }
}
