/*
 * Gathers the string names the app's components share: broadcast actions built by appending to
 * PACKAGE, and short keys for intent extras. An action matches only when the whole string is
 * equal, so senders and receivers should both use these constants rather than literals.
 * PlayService sends ACTION_UPDATE_GUI when the player reports a finished track, and
 * LogObserverService sends ACTION_LOG_STOP when capture ends.
 */
package com.quavidex.alicsmart.utils;

/**
 * App-wide names: broadcast actions (all distinct, receivers compare with equals), intent and
 * bundle keys, the preference-key prefix and the image cache directory.
 */
public class Constants {

    /**
     * The trailing dot lets each action append its own part: PACKAGE + "action.UPDATE_GUI" gives
     * "com.quavidex.alicsmart.action.UPDATE_GUI".
     */
    public static final String PACKAGE = "com.quavidex.alicsmart.";

    // Relative to external storage (StorageUtils.getOwnCacheDirectory).
    public static final String IMAGE_CACHE_PATH = "csmart/imagecache/";

    /**
     * Action values carry the package prefix so they stay apart from other apps' broadcasts, which
     * share the same system-wide action names.
     */
    public static final String ACTION_UPDATE_GUI = PACKAGE + "action.UPDATE_GUI";
    public static final String ACTION_UPDATE_ABLUM = PACKAGE + "action.UPDATE_ABLUM";
    public static final String ACTION_UPDATE_APP = PACKAGE + "action.UPDATE_APP";
    public static final String ACTION_UPDATE_INFO = PACKAGE + "action.UPDATE_INFO";
    public static final String ACTION_UPDATE_DEVICE = PACKAGE + "action.UPDATE_DEVICE";
    public static final String ACTION_CHANGEVOLUMN_PLAYER = PACKAGE + "action.CHANGEVOLUMN_PLAYER";
    public static final String ACTION_START_PLAYER = PACKAGE + "action.START_PLAYER";
    public static final String ACTION_CLOUD_MUSIC = PACKAGE + "action.CLOUD_MUSIC";
    public static final String ACTION_ALIDATA_SUC = PACKAGE + "action.ALIDATA_SUC";
    public static final String ACTION_NETERROR_REFRESH = PACKAGE + "action.NETERROR_REFRESH";
    public static final String ACTION_NETERROR_SUCCESS = PACKAGE + "action.NETERROR_SUCCESS";
    public static final String ACTION_ANIM_START = PACKAGE + "action.ANIM_START";
    public static final String ACTION_ANIM_STOP = PACKAGE + "action.ANIM_STOP";
    public static final String ACTION_STATUS_PREPARED = PACKAGE + "action.STATUS_PREPARED";
    public static final String ACTION_STATUS_COMPLETE = PACKAGE + "action.STATUS_COMPLETE";
    public static final String ACTION_START_OPERA = PACKAGE + "action.START_OPERA";
    public static final String ACTION_STOP_IFLY = PACKAGE + "action.STOP_IFLY";
    public static final String ACTION_RESET_TASK_STATUS = PACKAGE + "action.RESET_TASK_STATUS";
    public static final String ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE = PACKAGE + "action.SPEECHCTRHISTORY_SQLDATA_CHANGE";
    public static final String ACTION_CHOOSE_PRE = PACKAGE + "action.CHOOSE_PRE";
    public static final String ACTION_CHOOSE_NEXE = PACKAGE + "action.CHOOSE_NEXE";
    public static final String ACTION_CHOOSE_CONFIRM = PACKAGE + "action.CHOOSE_CONFIRM";
    public static final String ACTION_CHOOSE_CANCEL = PACKAGE + "action.CHOOSE_CANCEL";
    public static final String ACTION_CHOOSE_NUM = PACKAGE + "action.CHOOSE_NUM";
    public static final String ACTION_CHOOSE_STOP = PACKAGE + "action.CHOOSE_STOP";
    public static final String ACTION_CLOSE_NAVI = PACKAGE + "action.CLOSE_NAVI";
    public static final String ACTION_CLOSE_PHONE = PACKAGE + "action.CLOSE_PHONE";
    public static final String ACTION_NAVI_STOP = PACKAGE + "action.NAVI_STOP";
    public static final String ACTION_BLE_START = PACKAGE + "action.BLE_START";
    public static final String ACTION_BLE_CONNECT = PACKAGE + "action.BLE_CONNECT";
    /**
     * Sent only after the catch-log flag has been cleared, so receivers already see the flag as
     * false.
     */
    public static final String ACTION_LOG_STOP = PACKAGE + "action.LOG_STOP";

    /**
     * Extra keys carry no prefix because they only need to be unique within one Intent or Bundle;
     * two extras in the same intent must not share a key.
     */
    public static final String INTENT_TOAST = "toast";
    public static final String INTENT_ERROR = "error";
    public static final String INTENT_RESULT = "result";
    public static final String INTENT_NUMBER = "number";
    public static final String INTENT_DESTINATION = "destination";
    /**
     * Latitude and longitude travel as two separate extras. The reader must use these same keys
     * and ask for the same type the sender stored.
     */
    public static final String INTENT_LATITUDE = "latitude";
    public static final String INTENT_LONGITUDE = "longitude";
}
