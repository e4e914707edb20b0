/*
 * Receives a call when the user logs in and when they log out.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

public interface LoginInfoChangedListener {
    void onLogin();
    void onLogout();
}
