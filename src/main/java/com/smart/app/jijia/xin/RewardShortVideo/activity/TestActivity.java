/*
 * Manual test screen where each button opens one of the app's reward, login, loading or ad dialogs
 * with fixed arguments. A radio group switches the task view's button between three enabled and
 * activated combinations. Every button shares one click handler that dispatches on the view id.
 * Adding a test case therefore means registering the id in onCreate and adding a matching case in
 * onClick.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CashRewardManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.AutoRewardVisitorDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.AutoRewardWxDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CoinsGettedDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.CouponAndCoinsGotDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.DailyCoinsDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.FloatingBallCoinsDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.LottieLoadingDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.ManualRewardSuccessDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.RedPacketDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.RedPacketGettedDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.SignInDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.StatementIncomeDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.WxLoginDialog;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Launches the screen from an existing activity, so no new-task flag is needed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        // Captured by the anonymous listener below, which reaches into the view's tvBtn field
        // directly.
        TaskView taskView = this.findViewById(R.id.taskView);
        RadioGroup radioGroup = this.findViewById(R.id.radioGroup);
        // rbEnabled gives enabled only, rbActivated gives enabled plus activated, and rbDisabled
        // clears both; a checked id outside these three leaves the button as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("testuser", "onCheckedChanged checkedId:" + checkedId);
                if (checkedId == R.id.rbEnabled) {
                    taskView.tvBtn.setEnabled(true);
                    taskView.tvBtn.setActivated(false);
                } else if (checkedId == R.id.rbActivated) {
                    taskView.tvBtn.setEnabled(true);
                    taskView.tvBtn.setActivated(true);
                } else if (checkedId == R.id.rbDisabled) {
                    taskView.tvBtn.setEnabled(false);
                    taskView.tvBtn.setActivated(false);
                }
            }
        });

        // this::onClick is the same handler as passing this, so every button funnels into the
        // single switch below.
        this.findViewById(R.id.btnDialog1).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog2).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog3).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog4).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog5).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog6).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog7).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDailyCoins).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnFloatingBallCoins).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnAutoRewardWx).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnAutoRewardVisitor).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnManualRewardSuccess1).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnManualRewardSuccess0).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnStatementIncome).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnMockManualReward).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnMockWxReward).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog9).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnInterstitial).setOnClickListener(this::onClick);
        this.findViewById(R.id.btnDialog8).setOnClickListener(this::onClick);

    }

    @Override
    public void onClick(View v) {
        // Each case builds its dialog from literal arguments, and many pass null for the trailing
        // callback argument.
        switch (v.getId()) {
            case R.id.btnDialog1:{
                // RedPacketDialog takes only the activity and a callback, here null.
                RedPacketDialog.show(this, null);
                break;
            }

            case R.id.btnDialog2:{
                // The ad id is resolved through DataManager from the key rather than passed raw;
                // the integer and string are fixed test values for the dialog.
                CoinsGettedDialog.showDefault(this, "coin_verticalvideo_count", DataManager.getFeedAdId("E752"), 123456, "壹贰叁肆伍陆柒捌玖拾", null);
                break;
            }

            case R.id.btnDialog4:{
                WxLoginDialog.showWxLogin(this,null);
                break;
            }

            case R.id.btnDialog5:{
                LottieLoadingDialog.showLottieLoading(this);
                break;
            }

            case R.id.btnDialog6:{
                SignInDialog.showDemo(this);
                break;
            }

            //紅包已獲得
            case R.id.btnDialog7:{
                RedPacketGettedDialog.show(this, 1234, null);
                break;
            }

            case R.id.btnDialog8:{
                // Uses the show5 variant with empty Callback methods, so get and close are
                // delivered but ignored.
                CouponAndCoinsGotDialog.show5(this, "cashreward_visitor",null, 100, 20, "好开心", new CouponAndCoinsGotDialog.Callback() {
                    @Override
                    public void get() {

                    }

                    @Override
                    public void close() {

                    }
                });
                break;
            }

            case R.id.btnDailyCoins:
                // Uses the same DataManager feed ad lookup as btnDialog2. The DailyCoinsDialog
                // callback has a third hook, onSecondaryClick, and all three hooks are left empty
                // here.
                DailyCoinsDialog.show(this,
                        "adsd",
                        DataManager.getFeedAdId("E752"),
                    "恭喜上次获得金币",
                        "已自动兑换现金0.02元",
                            121212,
                        "200",
                        new DailyCoinsDialog.Callback() {
                            @Override
                            public void get(){

                            }

                            @Override
                            public void onSecondaryClick() {

                            }

                            @Override
                            public void close() {

                            }
                        }
                );
                break;
            case R.id.btnInterstitial:
                // Unlike the feed dialogs, the interstitial slot key goes straight to
                // DialogAdHelper without a DataManager lookup.
                DialogAdHelper.loadInterstitialAd(this, "cashreward_visitor", "E753");
                break;

            case R.id.btnFloatingBallCoins:
                FloatingBallCoinsDialog.show(this, "coin_floatball", DataManager.getFeedAdId("E606"), 100, "sdsdsdsdsdsd", null);
                break;

            case R.id.btnAutoRewardWx:
                // The slot key is passed raw here, not resolved through DataManager as in the
                // btnDialog2 case.
                AutoRewardWxDialog.show(this, "cashreward_wx","E752", 1,"https://thirdwx.qlogo.cn/mmopen/placeholder/0",null);
                break;

            case R.id.btnAutoRewardVisitor:
                AutoRewardVisitorDialog.show(this, "cashreward_wx","E752", null);
                break;

            case R.id.btnManualRewardSuccess0:
                // The two ManualRewardSuccess buttons differ only in the first ManualRewardResult
                // argument, 0 here and 1 below, so the dialog can be compared across that value.
                ManualRewardSuccessDialog.show(this, " ", new UserInfo.ManualRewardResult(0, 123,"zhhhsdhshdhsd",1665498767621L),"sdsd",null);
                break;

            case R.id.btnManualRewardSuccess1:
                ManualRewardSuccessDialog.show(this, " ", new UserInfo.ManualRewardResult(1, 123,"zhhhsdhshdhsd",1665498767621L),"sdsd",null);
                break;

            case R.id.btnStatementIncome:
                // The income statement dialog takes no data arguments beyond the activity and a
                // null callback.
                StatementIncomeDialog.showIncomeStatement(this, null);
                break;

            case R.id.btnMockManualReward:
                // The mock reward flows are driven by the CashRewardManager singleton rather than
                // by calling a dialog class directly.
                CashRewardManager.getInstance().showMockManualReward();
                break;

            case R.id.btnMockWxReward:
                CashRewardManager.getInstance().showMockWxReward();
                break;

        }
    }
}
