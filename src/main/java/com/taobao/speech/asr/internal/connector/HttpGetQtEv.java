/*
 * The chosen poster type is only written to the debug log through JoyPrint.
 */
package com.taobao.speech.asr.internal.connector;

import com.taobao.speech.asr.internal.utils.JoyPrint;

/**
 * 上传方式的统计记录
 */
public class HttpGetQtEv {

    public static void setPosterType(FrameDataPosterFactory.PosterType posterType) {
        JoyPrint.d("HttpGetQtEv", "poster type: " + posterType);
    }
}
