/*
 * Runs WeChat login through the WeChat open SDK as a process-wide singleton. login lazily creates
 * and registers the IWXAPI, stores one OnAuthListener and sends a SendAuth request. WeChat answers
 * with an Intent that WXEntryActivity passes to handleIntent, and the SDK then calls onResp, where
 * auth responses become a success carrying the code or a failure message. Each notify call fires
 * the stored listener once and then clears it. A new login replaces any listener still waiting,
 * and a response that arrives with no listener is dropped.
 */
package com.smart.app.jijia.xin.RewardShortVideo.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinWrapper implements IWXAPIEventHandler {
    private static WeiXinWrapper instance = new WeiXinWrapper();

    private IWXAPI api;
    private OnAuthListener authListener;

    public static WeiXinWrapper getInstance() {
        return instance;
    }

    private WeiXinWrapper() {
    }

    /**
     * If WeChat delivers a response to a process where initWxApi never ran, api is null and the
     * response is ignored.
     */
    public void handleIntent(Intent intent) {
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    public void initWxApi() {
        // The early return means the app is registered and the refresh receiver is added only once
        // per process.
        if (api != null) {
            return;
        }
        Context context = MyApplication.getInstance();
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The app is registered again whenever WeChat broadcasts this refresh action.
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    public boolean login(OnAuthListener authListener) {
        initWxApi();
        this.authListener = authListener;
        // With WeChat missing, the failure goes to the listener and login returns false without
        // sending anything.
        if (!api.isWXAppInstalled()) {
            notifyAuthFailure("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // True only means WeChat accepted the request; the login result arrives later through
        // onResp.
        boolean boo = api.sendReq(req);
        if (!boo) {
            notifyAuthFailure("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        }
        return boo;
    }


    /**
     * WeChat-initiated requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 1 为授权登录的回调类型
        if (baseResp.getType() == 1) {
            handleAuthResponse(baseResp);
        }
    }

    /**
     * 处理登录回调事件
     */
    private void handleAuthResponse(BaseResp baseResp) {
        // Every code other than ERR_OK reaches the same failure message; the listed cases are just
        // named examples of it.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
            case BaseResp.ErrCode.ERR_UNSUPPORT://微信版本不支持
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消授权
            default:
                notifyAuthFailure("\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6388\u6743");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast relies on onResp forwarding only type 1, the auth response type.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String code = authResp.code;
                notifyAuthSuccess(code);
                break;
        }
    }

    private void notifyAuthSuccess(String code) {
        if (authListener != null) {
            authListener.onAuthSuccess(code);
            authListener = null;
        }
    }

    private void notifyAuthFailure(String err) {
        if (authListener != null) {
            authListener.onAuthFailed(err);
            authListener = null;
        }
    }


}
