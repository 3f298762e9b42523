// Stand-in for the Baichuan trade SDK: init starts the member SDK context and reports success.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void setEnvironment(AlibcContext.Environment environment) {
    }

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        KernelContext.context = application;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds; the real init can fail.
                callback.onSuccess();
            }
        });
    }
}
