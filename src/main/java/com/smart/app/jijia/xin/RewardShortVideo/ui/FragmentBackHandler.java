/*
 * Contract for fragments that want the back key: return true when the press was consumed.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
