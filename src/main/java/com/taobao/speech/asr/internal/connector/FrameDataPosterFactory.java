/*
 * Builds the object that uploads recognition frames, chosen by a poster type; both current types
 * yield a WebsocketPostFrameData. Each creation path also passes the requested type to
 * HttpGetQtEv.setPosterType, which makes it shared state. The shortest overload takes its type
 * from a mutable static default.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;

import com.taobao.speech.asr.RecParams;

public class FrameDataPosterFactory {

    public static enum PosterType {
        HTTP_POSTER,

        WEBSOCKET_POSTER
    }
    /**
     * Used by every call to the overload without a type, so changing it affects all later
     * creations made through that overload.
     */
    public static PosterType sDefaultPosterType  = PosterType.WEBSOCKET_POSTER;

    public static PostFrameInterface newInstance(Context context, String nlp, String appKey, String appSec,
                                                 String uuid, String token, String contextStr, int type) {
        return newInstance(context, nlp, appKey, appSec, uuid, token, contextStr, type, sDefaultPosterType);
    }

    public static PostFrameInterface newInstance(Context context, String nlp, String appKey, String appSec,
                                                 String uuid, String token, String contextStr, int type,
                                                 PosterType posterType) {
        PostFrameInterface poster = null;
        // A null posterType makes this switch throw NullPointerException before anything is built
        // or recorded.
        switch (posterType) {
            /**
             * HTTP 类型同样使用 websocket 上传
             *
             */
            case HTTP_POSTER:
                poster = new WebsocketPostFrameData(context, nlp, appKey, appSec, uuid, token, contextStr, type);
                break;

            /**
             * 用websocket的协议进行上传
             *
             */
            case WEBSOCKET_POSTER:
                poster = new WebsocketPostFrameData(context, nlp, appKey, appSec, uuid, token, contextStr, type);
                break;

            default:
                break;
        }

        // Records the type that was asked for rather than the class built, so HTTP_POSTER is
        // recorded even though a websocket poster is returned.
        HttpGetQtEv.setPosterType(posterType);

        return poster;
    }

    /**
     * Same selection as above, but the connection settings come from recParams instead of separate
     * arguments.
     */
    public static PostFrameInterface newInstance(String nlp, String appKey, String appSec, RecParams recParams, PosterType posterType) {
        PostFrameInterface poster = null;
        switch (posterType) {
            /**
             * HTTP 类型同样使用 websocket 上传
             *
             */
            case HTTP_POSTER:
                poster = new WebsocketPostFrameData(nlp, appKey, appSec, recParams);
                break;
                
            /**
             * 用websocket的协议进行上传
             *
             */
            case WEBSOCKET_POSTER:
                poster = new WebsocketPostFrameData(nlp, appKey, appSec, recParams);
                break;

            default:
                break;
        }

        HttpGetQtEv.setPosterType(posterType);

        return poster;
    }
}
