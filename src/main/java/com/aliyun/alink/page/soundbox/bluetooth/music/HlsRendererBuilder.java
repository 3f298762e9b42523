/*
 * Configures a MediaPlayer's source for HLS playback. The stored URL is parsed into a Uri and sent
 * with a User-Agent header, and audio attributes are applied when given.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 为 HLS 播放设置数据源：播放列表地址、User-Agent 和音频属性（为 null 时用默认值）
 */
public class HlsRendererBuilder {
    private final Context mContext;
    private final String mUserAgent;
    private final String mUrl;
    private final AudioAttributes mAudioAttributes;

    public HlsRendererBuilder(Context context, String userAgent, String url, AudioAttributes audioAttributes) {
        mContext = context;
        mUserAgent = userAgent;
        mUrl = url;
        mAudioAttributes = audioAttributes;
    }

    void buildRenderers(MediaPlayer player) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mUserAgent);
        // Null attributes leave the player's own defaults untouched.
        if (mAudioAttributes != null) {
            player.setAudioAttributes(mAudioAttributes);
        }
        // An IOException from setDataSource propagates to HlsPlayer.prepare, which reports it as
        // an error.
        player.setDataSource(mContext, Uri.parse(mUrl), headers);
    }
}
