// Stand-in for the Alink SDK mtop call: the in-process cloud hands out a device auth token.
package com.aliyun.alink.business.mtop;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class MTopBusiness {
    private final IListener listener;

    public MTopBusiness(IListener listener) {
        this.listener = listener;
    }

    public void request(final IMTopRequest request, Object context) {
        final MTopResponse response = new MTopResponse();
        response.data.code = "1000";
        response.data.data = new JSONObject().fluentPut("authToken", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(request, response);
            }
        });
    }

    public interface IListener {
        void onSuccess(IMTopRequest request, MTopResponse response);

        void onFailed(IMTopRequest request, MTopResponse response);

        boolean needUISafety();
    }
}
