/*
 * Parses the current-track JSON into a MusicInfo. It keeps MediaManager's current MusicInfo when
 * the reply describes the same URL, and otherwise builds a new one. A missing or colon-less
 * duration becomes 0 ms, and any other exception is logged and turns into null.
 */
package com.quavidex.alicsmart.alihttp;

import android.text.TextUtils;
import android.util.Log;

import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.entity.CurMusicEntity;
import com.quavidex.alicsmart.music.MediaManager;
import com.google.gson.Gson;

public class CurMusicInfo {

    private static final String TAG = CurMusicInfo.class.getSimpleName();

    public static MusicInfo getInfo(String cloudData) {
        MusicInfo info;
        Gson gson = new Gson();
        try {
            CurMusicEntity curMusicEntity = gson.fromJson(cloudData, CurMusicEntity.class);
            String duration = curMusicEntity.getDuration();
            if (TextUtils.isEmpty(duration)) {
                duration = "0:0";
            }

            // A TTS URL that is not null wins over the play URL; an empty TTS string is still
            // kept.
            String url = curMusicEntity.getTtsUrl();
            if (url == null) {
                url = curMusicEntity.getPlayUrl();
            }

            info = MediaManager.getInstance().getMusicInfo();
            Log.e(TAG, "info: " + info);
            if (info == null || curMusicEntity.getLogo() == null) {
                info = new MusicInfo(-1L, -1L, curMusicEntity.getName(), url,
                        timeFormat(duration), curMusicEntity.getCollectionName(),
                        curMusicEntity.getArtist(), curMusicEntity.getLogo(), null);
            } else {
                // The existing object is kept only when both URLs are non-empty and equal. For
                // example, the same URL on both sides keeps it, while an empty reply URL forces a
                // new MusicInfo.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(info.getUrl()) || !url.equals(info.getUrl())) {
                    info = new MusicInfo(-1L, -1L, curMusicEntity.getName(), url,
                            timeFormat(duration), curMusicEntity.getCollectionName(),
                            curMusicEntity.getArtist(), curMusicEntity.getLogo(), null);
                }
            }
        } catch (Exception pE) {
            Log.e(TAG, "e: "+pE.toString() );
            return null;
        }
        return info;
    }

    /**
     * Same m:s to milliseconds conversion as the cloud parser, except that input without ':' first
     * becomes "0:0", so "abc" gives 0.
     */
    private static Long timeFormat(String mDuration) {
        if (!mDuration.contains(":")) {
            mDuration = "0:0";
        }
        String[] once = mDuration.split(":");
        long min = Integer.valueOf(once[0]) * 60000;
        long sec = Integer.valueOf(once[1]) * 1000;
        return Long.valueOf(min + sec);
    }
}
