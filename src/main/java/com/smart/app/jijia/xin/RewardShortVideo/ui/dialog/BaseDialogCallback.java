package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

/**
 * Base dialog callback
 */
public class BaseDialogCallback {

    /**
     * callback on click confirm
     */
    public void onConfirm() {

    }

    /**
     * callback on click reject
     */
    public void onReject() {

    }
}
