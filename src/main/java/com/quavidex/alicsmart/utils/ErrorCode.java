/*
 * Turns a numeric error code into a message from the app's string resources. Codes 3064, 19007,
 * 19008 and 3049 give the no-permission text; every other code gives the network-error text.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;

public class ErrorCode {

    public static String formatStr(int errorCode) {
        Context context = CSmartApplication.getInstance().getApplicationContext();
        String strError = context.getResources().getString(R.string.net_error);
        switch (errorCode) {
            case 3064:
            case 19007:
            case 19008:
            case 3049:
                strError = context.getResources().getString(R.string.device_no_permission);
                break;
            default:
                break;
        }
        return strError;
    }

}
