/*
 * Stores one JSON playback string per id in a private SharedPreferences file, keyed by the id
 * followed by a fixed suffix.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.alink.page.soundbox.bluetooth.tools.SharedPreferencesCompat;

public class MusicSharedPreference {
    public static final String BLUETOOTH_PLAYER_PREFS_FILE = "bluetooth_player_preference";
    private static SharedPreferences sPrefs = null;

    private static final String MUSIC_PLAY_PARAMS = "music_play_params";

    /**
     * Loads lazily on first use from the context held by SpeechManager, so that context must exist
     * before the first call; later calls reuse sPrefs.
     */
    private static SharedPreferences initSharedPreferences() {
        if (sPrefs == null)
            sPrefs = SpeechManager.getInstance().getContext().getSharedPreferences(BLUETOOTH_PLAYER_PREFS_FILE, Context.MODE_PRIVATE);
        return sPrefs;
    }

    /**
     * 设置音频播放数据
     *
     * @param jsonString 播放音频的json字符串
     */
    public static void setMusicPlayParams(String id, String jsonString) {
        SharedPreferences sPre = initSharedPreferences();
        // For example, id "abc" writes under the key "abcmusic_play_params".
        SharedPreferencesCompat.apply(sPre.edit().putString(id + MUSIC_PLAY_PARAMS, jsonString));
    }

    /**
     * 获取音频播放数据
     */
    public static String getMusicPlayParams(String id) {
        SharedPreferences sPre = initSharedPreferences();
        // Returns an empty string when nothing was stored for this id.
        return sPre.getString(id + MUSIC_PLAY_PARAMS, "");
    }
}
