// Stand-in for the maker's lib_csmart library module: salted MD5 digests as lower-case hex.
package com.example.lib_csmart;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of plain + salt, e.g. the password hash the account server keeps.
     */
    public static String encode(String plain, String salt) {
        return md5(plain + salt);
    }

    /**
     * The speaker's serial: MD5 of its Bluetooth address, name and the key.
     */
    public static String snEncode(String mac, String name, String key) {
        return md5(mac + name + key);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
