// Stand-in for the Alink device-center SDK helpers: class check and null-safe callbacks.
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;

import java.util.Map;

public class AlinkHelper {

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void onFailCallbck(IConfigCallback cb, DCErrorCode error) {
        if (cb != null) {
            cb.onFailure(error);
        }
    }

    public static void onSuccCallback(Map result, IConfigCallback cb) {
        if (cb != null) {
            cb.onSuccess(result);
        }
    }
}
