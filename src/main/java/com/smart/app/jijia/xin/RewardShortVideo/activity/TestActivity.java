package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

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

/**
 * Screen of buttons. Each one opens a single reward dialog or ad flow with fixed sample arguments,
 * so it can be shown without a real reward.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427624);

        TaskView taskView = this.findViewById(2131298180);
        RadioGroup radioGroup = this.findViewById(2131297569);
        // Drives the TaskView button through three states: enabled and not activated, enabled and
        // activated, or disabled. Any other checked id leaves the button as it is.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("testuser", "onCheckedChanged checkedId:" + checkedId);
                if (checkedId == 2131297566) {
                    taskView.tvBtn.setEnabled(true);
                    taskView.tvBtn.setActivated(false);
                } else if (checkedId == 2131297424) {
                    taskView.tvBtn.setEnabled(true);
                    taskView.tvBtn.setActivated(true);
                } else if (checkedId == 2131296596) {
                    taskView.tvBtn.setEnabled(false);
                    taskView.tvBtn.setActivated(false);
                }
            }
        });

        // Every view registered here shares onClick. A registered id with no matching case in the
        // switch does nothing when clicked.
        this.findViewById(2131296415).setOnClickListener(this::onClick);
        this.findViewById(2131296416).setOnClickListener(this::onClick);
        this.findViewById(2131296417).setOnClickListener(this::onClick);
        this.findViewById(2131296418).setOnClickListener(this::onClick);
        this.findViewById(2131296419).setOnClickListener(this::onClick);
        this.findViewById(2131296420).setOnClickListener(this::onClick);
        this.findViewById(2131296421).setOnClickListener(this::onClick);
        this.findViewById(2131296566).setOnClickListener(this::onClick);
        this.findViewById(2131296432).setOnClickListener(this::onClick);
        this.findViewById(2131296404).setOnClickListener(this::onClick);
        this.findViewById(2131296403).setOnClickListener(this::onClick);
        this.findViewById(2131296487).setOnClickListener(this::onClick);
        this.findViewById(2131296486).setOnClickListener(this::onClick);
        this.findViewById(2131296481).setOnClickListener(this::onClick);
        this.findViewById(2131296454).setOnClickListener(this::onClick);
        this.findViewById(2131296455).setOnClickListener(this::onClick);
        this.findViewById(2131296473).setOnClickListener(this::onClick);
        this.findViewById(2131296435).setOnClickListener(this::onClick);
        this.findViewById(2131296422).setOnClickListener(this::onClick);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296415:{
                // No callback is passed, so nothing here reacts to the dialog's buttons.
                RedPacketDialog.show(this, null);
                break;
            }

            case 2131296416:{
                // The ad code goes through DataManager.getFeedAdId first. The interstitial and
                // auto-reward cases below pass the raw code straight to the dialog.
                CoinsGettedDialog.showDefault(this, "coin_verticalvideo_count", DataManager.getFeedAdId("E752"), 123456, "壹贰叁肆伍陆柒捌玖拾", null);
                break;
            }

            case 2131296418:{
                WxLoginDialog.showWxLogin(this,null);
                break;
            }

            case 2131296419:{
                LottieLoadingDialog.showLottieLoading(this);
                break;
            }

            case 2131296420:{
                SignInDialog.showDemo(this);
                break;
            }

            //紅包已獲得
            case 2131296421:{
                RedPacketGettedDialog.show(this, 1234, null);
                break;
            }

            case 2131296422:{
                // Both callbacks are empty, so neither action triggers any follow-up from this
                // screen.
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

            case 2131296566:
                // Arguments are positional sample texts and amounts; keep their order in step with
                // DailyCoinsDialog.show.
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
            case 2131296435:
                // Loads an interstitial through DialogAdHelper instead of opening a dialog
                // directly.
                DialogAdHelper.loadInterstitialAd(this, "cashreward_visitor", "E753");
                break;

            case 2131296432:
                FloatingBallCoinsDialog.show(this, "coin_floatball", DataManager.getFeedAdId("E606"), 100, "sdsdsdsdsdsd", null);
                break;

            case 2131296404:
                AutoRewardWxDialog.show(this, "cashreward_wx","E752", 1,"https://thirdwx.qlogo.cn/mmopen/placeholder/0",null);
                break;

            case 2131296403:
                AutoRewardVisitorDialog.show(this, "cashreward_wx","E752", null);
                break;

            case 2131296486:
                // This case and the next differ only in the first ManualRewardResult argument (0
                // here, 1 there). That lets both variants of the success dialog be compared.
                ManualRewardSuccessDialog.show(this, " ", new UserInfo.ManualRewardResult(0, 123,"zhhhsdhshdhsd",1665498767621L),"sdsd",null);
                break;

            case 2131296487:
                ManualRewardSuccessDialog.show(this, " ", new UserInfo.ManualRewardResult(1, 123,"zhhhsdhshdhsd",1665498767621L),"sdsd",null);
                break;

            case 2131296481:
                StatementIncomeDialog.showIncomeStatement(this, null);
                break;

            case 2131296454:
                // Mock flows go through the CashRewardManager singleton, so they exercise its own
                // dialog sequencing rather than a single dialog.
                CashRewardManager.getInstance().showMockManualReward();
                break;

            case 2131296455:
                CashRewardManager.getInstance().showMockWxReward();
                break;

        }
    }
}
