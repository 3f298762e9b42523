package com.aliyun.alink.business.devicecenter;

import com.quavidex.alicsmart.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDeviceDiscoveryTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> heardInline = Collections.synchronizedList(new ArrayList<String>());

    private LocalDeviceListener listener(final List<String> into) {
        return new LocalDeviceListener() {
            @Override
            public void onDeviceFound(LocalDevice device) {
                into.add("found " + device.mac);
            }

            @Override
            public void onAuthDeviceFound(LocalDevice device) {
                into.add("authed " + device.mac);
            }
        };
    }

    /**
     * The TXT record always has a version. With a null mac it has nothing else, which is the shape
     * used for auth services.
     */
    private static ServiceInfo service(String type, String name, int port, String version, String mac) {
        Map<String, String> txt = new HashMap<>();
        txt.put("version", version);
        if (mac != null) {
            txt.put("macAddr", mac);
            txt.put("sn", "sn-" + name);
            txt.put("model", "MODEL_" + name);
            txt.put("devName", name);
        }
        return ServiceInfo.create(type, name, port, 0, 0, txt);
    }

    @Test
    public void findsDevicesAnnouncedOnTheLanAndJoinsTheirAuthRecords() throws Exception {
        final LocalDeviceDiscovery discovery = LocalDeviceDiscovery.getInstance();
        // The singleton outlives a single test, so it is emptied first.
        discovery.clearDevices();
        discovery.addListener(listener(heard), true);
        LocalDeviceListener inline = listener(heardInline);
        discovery.addListener(inline, false);
        discovery.restartDiscovery(RuntimeEnvironment.getApplication());

        // the devices announce themselves on the phone's (loopback) network
        JmDNS lan = JmDNS.create(InetAddress.getByName("127.0.0.21"));
        try {
            lan.registerService(service("_alinkdevice-info._tcp.local.", "lamp", 8001, "1.0", "AA:00:00:00:00:01"));
            lan.registerService(service("_alinkdevice-auth._udp.local.", "plug", 8002, "1.1", null));
            lan.registerService(service("_alinkdevice-info._tcp.local.", "plug", 8003, "1.1", "AA:00:00:00:00:02"));
            // Polls, running the main looper for 10 ms each round, so that callbacks posted there
            // get delivered.
            TestUtil.waitFor("devices and listeners", () -> {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                return heard.contains("found AA:00:00:00:00:01") && heard.contains("authed AA:00:00:00:00:02");
            });
            assertTrue(heardInline.contains("authed AA:00:00:00:00:02"));
            LocalDevice lamp = discovery.getDevice("AA:00:00:00:00:01");
            // The lamp has no auth service, so authed is false.
            assertEquals("sn-lamp MODEL_lamp lamp false", lamp.sn + " " + lamp.model + " " + lamp.devName + " " + lamp.authed);
            LocalDevice plug = discovery.getDevice("AA:00:00:00:00:02");
            // Host and port come from the auth service on 8002, not from the info service on 8003.
            assertEquals("sn-plug 127.0.0.21 8002 true", plug.sn + " " + plug.hostAddr + " " + plug.port + " " + plug.authed);
            // Lookup is by exact MAC string, so the lower-case form finds nothing.
            assertNull(discovery.getDevice("aa:00:00:00:00:02"));

            discovery.removeListener(inline);
            discovery.clearDevices();
            // clearDevices drops the records that were already found.
            assertNull(discovery.getDevice("AA:00:00:00:00:01"));
            lan.registerService(service("_alinkdevice-info._tcp.local.", "bulb", 8004, "1.0", "AA:00:00:00:00:03"));
            TestUtil.waitFor("a later device", () -> {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                return heard.contains("found AA:00:00:00:00:03");
            });
            // The removed listener hears nothing about later devices.
            assertFalse(heardInline.contains("found AA:00:00:00:00:03"));
        } finally {
            // Closing the instance takes the loopback services down even when an assert fails.
            lan.close();
        }
    }
}
