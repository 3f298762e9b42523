/*
 * Thin wrappers that pass each call to the library MD5 helper with a fixed extra argument.
 */
package com.quavidex.alicsmart.utils;

import com.example.lib_csmart.MD5;

public class MD5Utils {
    public static String encode(String str) {
        return MD5.encode(str, "http://www.vendor.example");
    }

    public static String snEncode(String mac, String sn) {
        return MD5.snEncode(mac, sn, "VENDOR");
    }
}
