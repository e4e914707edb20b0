package com.smart.app.jijia.xin.RewardShortVideo.wx;

/**
 * WeiXinWrapper calls at most one of these per login, then drops the listener.
 */
public interface OnAuthListener {

    /**
     * 认证成功，返回认证码
     *
     * @param code 认证码
     */
    void onAuthSuccess(String code);

    /**
     * 认证失败
     *
     * @param err 错误信息
     */
    void onAuthFailed(String err);
}
