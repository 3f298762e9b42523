/*
 * A plain mutable holder for one LAN device: its identity fields, its mDNS service name, host
 * address and port, and an authed flag. toString prints every field, for use in logs.
 */
package com.aliyun.alink.business.devicecenter;

/**
 * A device seen on the LAN through mDNS.
 */
public class LocalDevice {
    public String mac;
    public String sn;
    public String model;
    public String devName;
    public String version;
    public String serviceName;
    public String hostAddr;
    public int port;
    public boolean authed;

    @Override
    public String toString() {
        return "LocalDevice{mac=" + mac + ",sn=" + sn + ",model=" + model + ",devName=" + devName + ",version=" + version
                + ",serviceName=" + serviceName + ",hostAddr=" + hostAddr + ",port=" + port + ",authed=" + authed + "}";
    }
}
