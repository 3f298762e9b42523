// Stand-in for the Alink SDK user call: the in-process cloud answers the login-user method with the user's auid.
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class ALinkBusiness {
    private IListener listener;

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Whatever the method, this stub answers code 1000 and an auid built from the user id, where
     * the SDK asks the Alink cloud.
     */
    public void request(final ALinkRequest request) {
        final ALinkResponse response = new ALinkResponse();
        response.getResult().code = "1000";
        JSONObject data = new JSONObject();
        data.put("auid", UUID.nameUUIDFromBytes(ALinkBusinessEx.user().getBytes()).toString());
        response.getResult().data = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(request, response);
            }
        });
    }

    public interface IListener {
        void onSuccess(ALinkRequest request, ALinkResponse response);

        void onFailed(ALinkRequest request, ALinkResponse response);

        boolean needUISafety();
    }
}
