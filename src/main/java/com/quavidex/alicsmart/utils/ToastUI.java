/*
 * Shows toasts using the application Context from the CSmartApplication instance, so callers pass
 * only a string resource id or a text.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.alicsmart.CSmartApplication;

public class ToastUI {

    public static void showShort(int res) {
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        // The int is a string resource id resolved through getString, so it must name a string
        // resource.
        Toast.makeText(mContext, mContext.getString(res), Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String res) {
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int res) {
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, mContext.getString(res), Toast.LENGTH_LONG).show();
    }

}
