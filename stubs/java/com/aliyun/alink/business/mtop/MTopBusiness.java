// Stand-in for the Alink SDK mtop call: the in-process cloud hands out a device auth token, or fails with the code
// a run asked for.
package com.aliyun.alink.business.mtop;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class MTopBusiness {
    private static String failNext;
    private final IListener listener;

    /** For runs: the next call fails with this gateway code ("3086" = the device is already bound). */
    public static void failNext(String code) {
        failNext = code;
    }

    public MTopBusiness(IListener listener) {
        this.listener = listener;
    }

    /**
     * Answers locally on the main looper; the real call goes over the network.
     */
    public void request(final IMTopRequest request, Object context) {
        final MTopResponse response = new MTopResponse();
        final String code = failNext;
        failNext = null;
        response.data.code = code != null ? code : "1000";
        if (code == null) {
            response.data.data = new JSONObject().fluentPut("authToken", UUID.randomUUID().toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code != null) {
                    listener.onFailed(request, response);
                } else {
                    listener.onSuccess(request, response);
                }
            }
        });
    }

    public interface IListener {
        void onSuccess(IMTopRequest request, MTopResponse response);

        void onFailed(IMTopRequest request, MTopResponse response);

        boolean needUISafety();
    }
}
