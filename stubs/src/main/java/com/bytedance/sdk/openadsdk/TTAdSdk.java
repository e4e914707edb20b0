// Stand-in for the Pangle ad SDK entry point: init keeps the config and reports success on the
// main looper, as the SDK does once it is ready.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static TTAdConfig sConfig;

    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        sConfig = config;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
