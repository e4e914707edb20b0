/*
 * Shared base for task card presenters. It gives subclasses a helper that opens the coins-received
 * dialog with the task's ad ids and extra coins. It also supplies empty login and logout handlers,
 * so subclasses override only what they need.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.task;

import android.app.Activity;
import android.support.annotation.DrawableRes;

import com.smart.app.jijia.xin.RewardShortVideo.entity.BaseTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.LoginInfoChangedListener;

public abstract class BaseTaskPresenter<T> implements ITaskPresenter<T>, LoginInfoChangedListener {
    protected void showTaskCoinsIncomeSuccessDialog(Activity activity, int taskFrom, Integer clickAd, int scene, int taskCoin, BaseTask task, @DrawableRes int titleId, String place) {
        RewardAdUI.showCoinsGettedDialog(activity, task.feedAdId, task.interstitialAdId, taskFrom,
                clickAd, scene, taskCoin, task.getExtraCoins(), titleId, place);
    }

    @Override
    public void onLogin() {}

    @Override
    public void onLogout() {}
}
