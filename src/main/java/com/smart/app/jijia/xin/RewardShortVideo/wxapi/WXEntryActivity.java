/*
 * Gives the WeChat SDK an activity to deliver login results to, forwarding each intent to the
 * WeiXinWrapper singleton.
 */
package com.smart.app.jijia.xin.RewardShortVideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.wx.WeiXinWrapper;

/**
 * 接收微信回调，交给 WeiXinWrapper 处理后立即关闭
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.debug("WXEntryActivity", "onCreate");
        WeiXinWrapper.getInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogUtil.debug("WXEntryActivity", "onNewIntent");
        // When an existing instance is reused, getIntent would still hold the old intent, so the
        // new one is forwarded explicitly.
        WeiXinWrapper.getInstance().handleIntent(intent);
        finish();
    }

}
