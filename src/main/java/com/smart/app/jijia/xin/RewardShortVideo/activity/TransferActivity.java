/*
 * Trampoline activity with no layout: it receives an array of deeplinks, tries to open each in
 * order through JsonUtils, then finishes at once.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

public class TransferActivity extends Activity {
    public static void startActivity(Context context, String... deeplinks) {
        DebugLogUtil.debugFormat("TransferActivity", "startActivity context:%s, deeplinks:%s", context, deeplinks);
        Intent intent = new Intent();
        intent.setClass(context, TransferActivity.class);
        // The varargs arrive as a String[], stored as a string-array extra that onCreate reads
        // back with getStringArrayExtra.
        intent.putExtra("deeplinks", deeplinks);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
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
                // A failed link does not stop the loop; its result is only logged.
                for (int i = 0; i < deeplinks.length; i++) {
                    String deeplink = deeplinks[i];
                    boolean ret = JsonUtils.openDeeplink(this, deeplink);
                    DebugLogUtil.debug("TransferActivity", "ret:" + ret + ", deeplink:" + deeplink);
                }
            }
        }
        // Reached on every path, including a missing extra, so the activity never stays on screen.
        finish();
    }
}
