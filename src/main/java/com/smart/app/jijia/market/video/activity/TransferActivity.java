/*
 * Opens each deeplink passed to it, in order, from a short-lived activity and then closes. Callers
 * use the static startActivity, which packs the links into the launching intent. onCreate reads
 * them back and hands each to CommonUtil.openDeeplink.
 */
package com.smart.app.jijia.market.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.utils.CommonUtil;

/**
 * 中间Activity，依次打开传入的deeplink，然后关闭自身
 */
public class TransferActivity extends Activity {

    /**
     * Uses the application context, not an activity. Starting an activity from a non-activity
     * context requires FLAG_ACTIVITY_NEW_TASK. Calling with no arguments stores an empty array,
     * and the loop then opens nothing.
     */
    public static void startActivity(String... deeplinks) {
        Context context = MyApplication.getInstance();

        DebugLogUtil.debug("TransferActivity", "startActivity");
        Intent intent = new Intent();
        intent.setClass(context, TransferActivity.class);
        intent.putExtra("deeplinks", deeplinks);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        DebugLogUtil.debug("TransferActivity", "onCreate intent:" + intent);
        if (intent != null) {
            String[] deeplinks = intent.getStringArrayExtra("deeplinks");
            DebugLogUtil.debug("TransferActivity", "deeplinks:" + deeplinks);
            if (deeplinks != null) {
                for (int i = 0; i < deeplinks.length; i++) {
                    String deeplink = deeplinks[i];
                    // A failed link is only logged and does not stop the loop. With links a and b,
                    // a failing still lets b be tried.
                    boolean ret = CommonUtil.openDeeplink(this, deeplink);
                    DebugLogUtil.debug("TransferActivity", "ret:" + ret + ", deeplink:" + deeplink);
                }
            }
        }
        // Runs in every case, including a null intent or a missing extra, so the activity never
        // stays on screen.
        finish();
    }
}
