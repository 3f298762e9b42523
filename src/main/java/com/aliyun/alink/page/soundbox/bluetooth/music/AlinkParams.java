/*
 * A mutable bag holding the Context, device identity fields and Alink key and secret needed to
 * start an Alink device.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;

/**
 * 启动 ALink 设备所需的设备信息
 */
public class AlinkParams {
    public Context context;
    public String devName;
    public String devCategory;
    public String devType;
    public String devModel;
    public String devManufacture;
    public String alinkKey;
    public String alinkSecret;
    public String sn;
    public String mac;
}
