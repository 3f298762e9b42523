// Stand-in for the phone's Wi-Fi network: the phone's address on it is a loopback one (not 127.0.0.1, on which
// jmdns hears nothing), so LAN discovery (mDNS) and provisioning stay on this machine.
package com.quavidex.host;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import static org.robolectric.Shadows.shadowOf;

public class LanHost {

    private static final String ADDRESS = "127.0.0.20";

    public static void setUp(Application app) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(ADDRESS));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
