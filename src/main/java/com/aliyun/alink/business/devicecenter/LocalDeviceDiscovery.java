/*
 * Keeps a process-wide registry of devices found on the local network over mDNS and tells
 * registered listeners about them. restartDiscovery hands a RestartDiscoveryTask to a six-thread
 * scheduled executor, which either restarts the existing mDNS browser or creates one wired to the
 * ServiceResolver. The resolver turns each resolved service's TXT record into a LocalDevice.
 * Version 1.0 info records go straight into devicesByMac, while the version 1.1 info and auth
 * records for one service name wait in pendingDevices until both halves have arrived. Listeners
 * are called directly on the resolving thread or, if registered for the main thread, through
 * NotifyHandler.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class LocalDeviceDiscovery {
    private static final String TAG = "AlinkDCLocalDeviceBusiness";

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static  LocalDeviceDiscovery instance = null;
    private MdnsServiceDiscovery mdnsDiscovery = null;
    private ServiceResolver serviceResolver = null;
    /**
     * Completed devices keyed by MAC address; this is the map getDevice reads.
     */
    private ArrayMap<String, LocalDevice> devicesByMac = null;
    /**
     * Half-resolved 1.1 devices keyed by mDNS service name, holding either the info half or the
     * auth half until the other one is resolved.
     */
    private ArrayMap<String, LocalDevice> pendingDevices = null;
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Each listener maps to whether it must be called on the main thread.
     */
    private HashMap<LocalDeviceListener, Boolean> deviceListeners = null;
    private HashMap<ApSetupDeviceListener, Boolean> apSetupListeners = null;
    private Context context;
    private NotifyHandler notifyHandler = null;
    private boolean needsReinit = false;
    private boolean restarting = false;
    private boolean discovering = false;

    /**
     * The first call builds the instance and runs init before returning it, so callers get
     * initialised maps, executor and handler.
     */
    public static LocalDeviceDiscovery getInstance() {
        if (instance == null) {
            instance = new LocalDeviceDiscovery();
            instance.init();
        }
        return instance;
    }

    private void init() {
        ALog.d(TAG, "init()");
        this.serviceResolver = new ServiceResolver();

        this.devicesByMac = new ArrayMap<>();
        // Core pool of six threads; discovery restarts run here rather than on the caller's
        // thread.
        this.executor = new ScheduledThreadPoolExecutor(6);
        // The handler is bound to the main looper whichever thread runs init.
        this.notifyHandler = new NotifyHandler();
        this.pendingDevices = new ArrayMap<>();
        this.needsReinit = false;
    }

    public void restartDiscovery(Context context) {
        ALog.d(TAG, "restartDiscovery");

        if (this.needsReinit) {
            this.init();
        }

        // The context is stored before the task is queued because RestartDiscoveryTask reads it
        // when it has to create the mDNS browser.
        this.context = context;
        if (this.executor != null) {
            this.executor.execute(new RestartDiscoveryTask());
        }
    }

    public LocalDevice getDevice(String mac) {
        // Returns null for an empty MAC or while no device has been completed yet.
        if (!(TextUtils.isEmpty(mac) || devicesByMac == null || devicesByMac.size() == 0)) {
            return devicesByMac.get(mac);
        }
        return null;
    }

    /**
     * Drops completed and half-resolved devices alike, so an info or auth half received before
     * this call can no longer be merged with its partner.
     */
    public void clearDevices() {
        if (devicesByMac != null) {
            devicesByMac.clear();
        }
        if (this.pendingDevices != null) {
            this.pendingDevices.clear();
        }
    }

    public void addListener(LocalDeviceListener listener, boolean inMainThread) {
        if (listener != null) {
            if (deviceListeners == null) {
                deviceListeners = new HashMap<>();
            }
            // Adding a listener that is already registered only replaces its thread flag, so it is
            // still notified once per event.
            deviceListeners.put(listener, inMainThread);
        }
    }

    public void removeListener(LocalDeviceListener listener) {
        if (!(listener == null || deviceListeners == null || deviceListeners.size() == 0)) {
            deviceListeners.remove(listener);
        }
    }

    /**
     * msg 1 means onDeviceFound and msg 2 means onAuthDeviceFound, both in the direct switch here
     * and in NotifyHandler.
     */
    private void notifyListeners(int msg, LocalDevice device) {
        if (!(deviceListeners == null || deviceListeners.size() == 0)) {
            ALog.d(TAG, "notifyListners(),device=" + device.toString());

            // A copy in the same order is walked, so a listener may add or remove listeners from
            // its callback.
            Map<LocalDeviceListener, Boolean> listeners = new LinkedHashMap<>(deviceListeners);
            for (LocalDeviceListener listener : listeners.keySet()) {
                if (listeners.get(listener)) {
                    notifyHandler.postNotification(msg, listener, device);
                } else {
                    // A direct listener that throws is only logged, so the remaining listeners are
                    // still notified.
                    try {
                        switch (msg) {
                            case 1:
                                listener.onDeviceFound(device);
                                break;
                            case 2:
                                listener.onAuthDeviceFound(device);
                                break;
                        }
                    } catch (Exception e) {
                        ALog.d(TAG, "notifyListners(),notify error,msg=" + msg);
                    }
                }
            }
        }
    }

    /**
     * Dispatches by service type and the TXT "version" entry; a record without a TXT map, a
     * service type or a version is ignored.
     */
    class ServiceResolver implements MdnsResolveListener {

        private ServiceResolver() {
        }

        @Override
        public void onServiceResolved(String serviceType, String serviceName, String hostAddr,  int port, Map txtRecord) {
            String protocolVer;
            ALog.d(TAG, "serviceResolved()");

            if (txtRecord != null) {
                LocalDevice device;
                protocolVer = (String) txtRecord.get("version");
                if (!(TextUtils.isEmpty(serviceType) || TextUtils.isEmpty(protocolVer))) {
                    if (serviceType.equals("_alinkdevice-info._tcp.local.") && ("1.0".equals(protocolVer) || "1.1".equals(protocolVer))) {
                        /*
                            1.0,1.1 匹配 _alinkdevice-info._tcp.local.
                            1. ver =1.0,缓存设备到devicesByMac，并通知监听者。
                            2. ver =1.1,若pendingDevices中已有auth数据则合并后通知，否则缓存到pendingDevices
                         */
                        ALog.d(TAG, "serviceResolved(),discover 1.0 or 1.1 device");
                        // The 1.0 and 1.1 info records share these TXT fields.
                        device = new LocalDevice();
                        device.mac = (String) txtRecord.get("macAddr");
                        device.sn = (String) txtRecord.get("sn");
                        device.model = (String) txtRecord.get("model");
                        device.devName = (String) txtRecord.get("devName");
                        device.version = protocolVer;
                        device.serviceName = serviceName;
                        if ("1.0".equals(protocolVer)) {
                            // A 1.0 device needs no auth half, so it is complete at once and the
                            // method returns.
                            LocalDeviceDiscovery.this.devicesByMac.put(device.mac, device);
                            LocalDeviceDiscovery.this.notifyListeners(1, device);
                            return;
                        } else if ("1.1".equals(protocolVer) && !TextUtils.isEmpty(serviceName)) {
                            // Example: the info record for service devA arrives first, so it is
                            // parked as pendingDevices[devA] with authed false; a repeated info
                            // record before the auth half simply replaces it.
                            if (!LocalDeviceDiscovery.this.pendingDevices.keySet().contains(serviceName) || !pendingDevices.get(serviceName).authed) {
                                LocalDeviceDiscovery.this.pendingDevices.put(serviceName, device);
                            } else {
                                // The auth half came first: its address and port are copied onto
                                // this info device, which is then completed under its MAC and
                                // reported with msg 2.
                                device.authed = true;
                                device.hostAddr = LocalDeviceDiscovery.this.pendingDevices.get(serviceName).hostAddr;
                                device.port = LocalDeviceDiscovery.this.pendingDevices.get(serviceName).port;
                                LocalDeviceDiscovery.this.devicesByMac.put(device.mac, device);
                                LocalDeviceDiscovery.this.pendingDevices.remove(serviceName);
                                LocalDeviceDiscovery.this.notifyListeners(2, device);
                            }
                        } else {
                            // A 1.1 info record without a service name cannot be paired, so it is
                            // dropped.
                            return;
                        }
                    }
                    if (serviceType.equals("_alinkdevice-auth._udp.local.") && "1.1".equals(protocolVer)) {
                        /*
                            1.1 匹配 _alinkdevice-auth._udp.local.
                            1. pendingDevices中存在serviceName且有mac，加入auth数据后通知
                            2. 否则新建仅含auth数据的设备，放入pendingDevices
                         */
                        ALog.d(TAG, "serviceResolved(),auth device,ver1.1");
                        if (TextUtils.isEmpty(serviceName)) {
                            return;
                        } else if (!LocalDeviceDiscovery.this.pendingDevices.keySet().contains(serviceName) || TextUtils.isEmpty(LocalDeviceDiscovery.this.pendingDevices.get(serviceName).mac)) {
                            device = new LocalDevice();
                            device.authed = true;
                            device.hostAddr = hostAddr;
                            device.port = port;
                            LocalDeviceDiscovery.this.pendingDevices.put(serviceName, device);
                        } else {
                            ALog.d(TAG, "serviceResolved(),authedWaitDevices 中发现设备");
                            // Example continued: pendingDevices[devA] already carries the MAC from
                            // its info record, so this auth record fills in host and port, moves
                            // the device to devicesByMac under that MAC and removes devA from
                            // pending.
                            device = LocalDeviceDiscovery.this.pendingDevices.get(serviceName);
                            device.authed = true;
                            device.hostAddr = hostAddr;
                            device.port = port;
                            LocalDeviceDiscovery.this.devicesByMac.put(device.mac, device);
                            LocalDeviceDiscovery.this.pendingDevices.remove(serviceName);
                            LocalDeviceDiscovery.this.notifyListeners(2, device);
                        }
                    }
                    if (serviceType.equals("_alinkdevice-apsetup._udp.local.") && "1.0".equals(protocolVer)) {
                        ALog.d(TAG, "serviceResolved(),ap setup device ");
                        // AP-setup devices are never stored; they are only reported, and only when
                        // a service name exists and at least one AP-setup listener is registered.
                        if (!(TextUtils.isEmpty(serviceName) || LocalDeviceDiscovery.this.apSetupListeners == null || LocalDeviceDiscovery.this.apSetupListeners.size() == 0)) {
                            device = new LocalDevice();
                            device.hostAddr = hostAddr;
                            device.port = port;
                            device.serviceName = serviceName;
                            device.version = protocolVer;

                            for (ApSetupDeviceListener apSetupListener : LocalDeviceDiscovery.this.apSetupListeners.keySet()) {
                                if (LocalDeviceDiscovery.this.deviceListeners.get(apSetupListener)) {
                                    LocalDeviceDiscovery.this.notifyHandler.postNotification(3, apSetupListener, device);
                                } else {
                                    try {
                                        apSetupListener.onApSetupDeviceFound(device);
                                    } catch (Exception e) {
                                        ALog.d(TAG, "serviceResolved(),notify error,e=" + e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the executor. An existing browser is stopped and then started again; otherwise the
     * browser is created once with the stored context and given the shared resolver before
     * starting.
     */
    class RestartDiscoveryTask implements Runnable {

        private RestartDiscoveryTask() {
        }

        @Override
        public void run() {
            ALog.d(TAG, "MDNSRestartDiscoveryTask,run");
            LocalDeviceDiscovery.this.restarting = true;
            if (LocalDeviceDiscovery.this.mdnsDiscovery != null) {
                ALog.d(TAG, "MDNSRestartDiscoveryTask,stop");
                LocalDeviceDiscovery.this.mdnsDiscovery.stopDiscovery();
            } else {
                ALog.d(TAG, "MDNSRestartDiscoveryTask,mdn new");
                LocalDeviceDiscovery.this.mdnsDiscovery = new MdnsServiceDiscovery(LocalDeviceDiscovery.this.context);
                LocalDeviceDiscovery.this.mdnsDiscovery.setResolveListener(LocalDeviceDiscovery.this.serviceResolver);
            }
            ALog.d(TAG, "MDNSRestartDiscoveryTask,restart");
            LocalDeviceDiscovery.this.mdnsDiscovery.startDiscovery();
        }
    }

    /**
     * Delivers notifications on the main thread for listeners registered that way.
     */
    static class NotifyHandler extends Handler {
        public NotifyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages not created by postNotification are ignored.
            if (msg != null && msg.obj != null && (msg.obj instanceof NotifyMessage)) {
                NotifyMessage message;
                message = (NotifyMessage) msg.obj;
                switch (msg.what) {
                    case 1:
                        // The target is type-checked against the code, so a target that does not
                        // match that code's listener type gets no call.
                        if (message.target instanceof LocalDeviceListener) {
                            ((LocalDeviceListener) message.target).onDeviceFound((LocalDevice) message.payload);
                            break;
                        }
                        break;
                    case 2:
                        if (message.target instanceof LocalDeviceListener) {
                            ((LocalDeviceListener) message.target).onAuthDeviceFound((LocalDevice) message.payload);
                            break;
                        }
                        break;
                    case 3:
                        if (message.target instanceof ApSetupDeviceListener) {
                            ((ApSetupDeviceListener) message.target).onApSetupDeviceFound((LocalDevice) message.payload);
                            break;
                        }
                        break;
                }
            }
        }

        /**
         * Wraps target and device in a NotifyMessage and sends it 10 ms later; only codes 1, 2 and
         * 3 are acted on when it arrives.
         */
        public void postNotification(int notifyWhat, Object target, LocalDevice payload) {
            Message msg = this.obtainMessage();
            msg.what = notifyWhat;
            msg.obj = new NotifyMessage(target, payload);
            this.sendMessageDelayed(msg, 10);
        }

        /**
         * Carries the listener to call and the device to pass to it.
         */
        public static class NotifyMessage {
            public Object target;
            public Object payload;

            public NotifyMessage(Object target, Object payload) {
                this.target = target;
                this.payload = payload;
            }
        }
    }
}
