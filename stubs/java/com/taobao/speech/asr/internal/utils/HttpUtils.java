// Stand-in for the speech SDK's HTTP helper: the MD5 request signature (lower-case hex).
package com.taobao.speech.asr.internal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HttpUtils {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
