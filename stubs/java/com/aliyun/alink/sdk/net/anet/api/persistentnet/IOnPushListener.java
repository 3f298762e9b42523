// Stand-in for the Alink SDK push channel listener: cloud commands to the device.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    void onCommand(String command);

    boolean filter(String command);
}
