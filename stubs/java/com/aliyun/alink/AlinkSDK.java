// Stand-in for the Alink SDK entry point: keeps the app's login adaptor for the in-process Alink cloud.
package com.aliyun.alink;

import android.content.Context;

import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.linksdk.tools.ALog;

public class AlinkSDK {
    public static IAlinkLoginAdaptor loginAdaptor;

    public static void setLogLevel(byte level) {
        ALog.setLevel(level);
    }

    public static void setEnv(Context context, int env) {
    }

    public static void init(Context context, String appKey, IAlinkLoginAdaptor adaptor) {
        loginAdaptor = adaptor;
    }
}
