/*
 * Formats a millisecond duration as two-digit minutes, a colon and two-digit seconds.
 */
package com.quavidex.alicsmart.utils;

/**
 * @description 转换时间形式mm:ss
 */
public class TimeUtils {

    public static String formatTime(long milliseconds) {
        String minute, seconds;
        String msec = "" + milliseconds / 60000;

        minute = milliseconds / 60000 + "";
        seconds = milliseconds % 60000 + "";

        // Minutes of ten or more are shown without padding.
        if (msec.length() < 2) {
            minute = "0" + milliseconds / 60000;
        } else {
            minute = milliseconds / 60000 + "";
        }

        // The remainder is left-padded to five digits and its first two digits are kept as
        // seconds. For example, 65432 ms gives minute "01" and remainder 5432, which becomes
        // "05432", so the result is "01:05".
        if (seconds.length() == 4) {
            seconds = "0" + (milliseconds % 60000);
        } else if (seconds.length() == 3) {
            seconds = "00" + milliseconds % 60000;
        } else if (seconds.length() == 2) {
            seconds = "000" + milliseconds % 60000;
        } else if (seconds.length() == 1) {
            seconds = "0000" + milliseconds % 60000;
        }
        seconds = seconds.trim().substring(0, 2);


        return minute + ":" + seconds;

    }

}
