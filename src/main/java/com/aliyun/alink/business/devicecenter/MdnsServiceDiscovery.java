/*
 * A caller first sets the resolve listener and then calls startDiscovery. That call takes a
 * multicast lock, binds JmDNS to the phone's Wi-Fi IPv4 address and registers this object for the
 * three Alink service types. JmDNS then reports each new service through serviceAdded, which asks
 * JmDNS to resolve it. The answer comes back through serviceResolved, which flattens the TXT
 * record and forwards everything to the listener. stopDiscovery closes JmDNS and releases the
 * lock; start and stop are synchronized on this instance.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Browses the Alink service types over mDNS (JmDNS on the Wi-Fi address) and hands every resolved
 * service, with its TXT record as a map, to the resolve listener.
 */
public class MdnsServiceDiscovery implements ServiceListener {
    private static final String TAG = "AlinkDC_MdnsServiceDiscovery";
    private static final String[] SERVICE_TYPES = {"_alinkdevice-info._tcp.local.",
            "_alinkdevice-auth._udp.local.", "_alinkdevice-apsetup._udp.local."};

    private Context context;
    private MdnsResolveListener resolveListener;
    private JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;

    public MdnsServiceDiscovery(Context context) {
        this.context = context;
    }

    public void setResolveListener(MdnsResolveListener listener) {
        this.resolveListener = listener;
    }

    public synchronized void startDiscovery() {
        ALog.d(TAG, "startDiscovery()");
        try {
            InetAddress addr = null;
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                // Android drops multicast packets unless a lock is held.
                multicastLock = wifi.createMulticastLock(TAG);
                // Without reference counting, one release() in stopDiscovery frees the lock
                // however many times it was acquired.
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
                // WifiInfo packs the IPv4 address with the first octet in the lowest byte. For
                // example, 0x0101A8C0 becomes the bytes C0, A8, 01, 01, which is 192.168.1.1. A
                // value of 0 means there is no address, and the local-host fallback below is used.
                int ip = wifi.getConnectionInfo().getIpAddress();
                if (ip != 0) {
                    addr = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
                }
            }
            // Off Wi-Fi the host's own address is used.
            jmdns = JmDNS.create(addr != null ? addr : InetAddress.getLocalHost());
            // One listener serves all three service types, so callbacks must read the type from
            // the event.
            for (String type : SERVICE_TYPES) {
                jmdns.addServiceListener(type, this);
            }
        } catch (IOException e) {
            // A failure in address lookup or JmDNS.create is only logged and discovery stays off.
            // A lock acquired before the failure stays held until stopDiscovery.
            ALog.e(TAG, "startDiscovery(),error," + e);
        }
    }

    public synchronized void stopDiscovery() {
        ALog.d(TAG, "stopDiscovery()");
        try {
            // Setting the field to null makes a second stopDiscovery skip the close.
            if (jmdns != null) {
                jmdns.close();
                jmdns = null;
            }
        } catch (IOException e) {
            ALog.e(TAG, "stopDiscovery(),error," + e);
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // The added event carries only the type and name. Requesting the info makes JmDNS resolve
        // the service, which later arrives in serviceResolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    /**
     * Removals are ignored, so the listener never hears that a device left.
     */
    @Override
    public void serviceRemoved(ServiceEvent event) {
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        ALog.d(TAG, "serviceResolved()," + info);
        // TXT keys map to their values as strings.
        Map<String, String> txt = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            txt.put(name, info.getPropertyString(name));
        }
        String[] hosts = info.getHostAddresses();
        // With no listener set, resolved services are dropped after logging.
        if (resolveListener != null) {
            // Only the first host address is passed on; it is null when the service resolved with
            // no address.
            resolveListener.onServiceResolved(event.getType(), event.getName(), hosts.length > 0 ? hosts[0] : null, info.getPort(), txt);
        }
    }
}
