/*
 * Stores a few app settings in one private SharedPreferences file, opened through the application
 * singleton on every call. Each setter and getter pair shares one key, made of Constants.PACKAGE
 * plus a suffix, and each getter supplies its own default when nothing was saved. Setters use
 * commit(), which writes to disk on the calling thread before returning.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavidex.alicsmart.CSmartApplication;

/**
 * SharedPreferences保存数据.
 */
public class SharePreferecnceUtils {
    /**
     * Name of the preferences file used by every method; changing it loses access to values saved
     * under the old name.
     */
    private static final String SHARE_CSMART = "csmart";

    // sharePreference
    private static final String SHARE_SOURCE = Constants.PACKAGE + "share.source";
    /**
     * Each key must always be written and read with the same value type; reading a key that holds
     * another type throws ClassCastException.
     */
    private static final String SHARE_LOGIN = Constants.PACKAGE + "share.login";
    private static final String SHARE_TYPE = Constants.PACKAGE + "share.type";
    private static final String SHARE_AUTHORIZATIONLOGOIN = Constants.PACKAGE + "share.authorizationlogin";
    private static final String SHARE_SPEECHCTRHISTORYALLCOUNT = Constants.PACKAGE + "share.speechctrhistoryallcount";

    /**
     * 保存来源
     */
    public static void setSource(int source) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SHARE_SOURCE, source).commit();
    }

    /**
     * 获取来源
     */
    public static int getSource() {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        // Returns 0 when no source was ever saved.
        return sp.getInt(SHARE_SOURCE, 0);
    }

    /**
     * 设置登录类型
     */
    public static void setLoginType(String type) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SHARE_TYPE, type).commit();
    }

    /**
     * 获取登录类型
     */
    public static String getLoginType() {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        // Falls back to a fixed default string when no login type was saved.
        return sp.getString(SHARE_TYPE, "bluedio");
    }

    /**
     * 记住登录信息
     */
    public static void setLoginInfo(String info) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The info string is stored as given; nothing here checks its format.
        edit.putString(SHARE_LOGIN, info).commit();
    }

    /**
     * 获取保存的登录信息
     */
    public static String getLoginInfo() {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        // An unset value reads as 0:0 rather than null.
        return sp.getString(SHARE_LOGIN, "0:0");
    }

    /**
     * 设置授权登录状态
     */
    public static void setAuthorizationLogin(boolean authorizationLogin) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SHARE_AUTHORIZATIONLOGOIN, authorizationLogin).commit();
    }

    /**
     * 获取授权登录状态
     */
    public static boolean getAuthorizationLogin() {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        // Returns false until setAuthorizationLogin(true) has been committed.
        return sp.getBoolean(SHARE_AUTHORIZATIONLOGOIN, false);
    }

    /**
     * 保存语音控制历史总数
     */
    public static void setSpeechCtrHistoryAllCount(int count) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SHARE_SPEECHCTRHISTORYALLCOUNT, count).commit();
    }

    /**
     * 获取语音控制历史总数
     */
    public static int getSpeechCtrHistoryAllCount() {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
        // Returns 0 until a count has been saved.
        return sp.getInt(SHARE_SPEECHCTRHISTORYALLCOUNT, 0);
    }

}
