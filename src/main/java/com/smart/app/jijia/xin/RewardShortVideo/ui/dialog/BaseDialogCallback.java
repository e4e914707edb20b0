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
        // 未被子类重写时抛出异常
        throw null;
    }
}
