/*
 * Receives each resolved mDNS service: its type, name, first host, port and TXT map.
 */
package com.aliyun.alink.business.devicecenter;

import java.util.Map;

public interface MdnsResolveListener {
    void onServiceResolved(String serviceType, String serviceName, String hostAddr, int port, Map txtRecord);
}
