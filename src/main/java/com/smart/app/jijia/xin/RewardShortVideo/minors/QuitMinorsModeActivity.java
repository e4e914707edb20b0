/*
 * Screen for leaving minors mode. The user enters the password in a VerifyCodeView, and when input
 * is complete the code is checked through MinorsModeManager. A match quits the mode and returns to
 * a fresh main screen; a mismatch clears the input for another try. The forgot-password link
 * replaces this screen with ForgotPasswordActivity.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BaseActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.ui.OnCustomClickListener;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.VerifyCodeView;

/**
 * 退出青少年模式界面
 */
public class QuitMinorsModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QuitMinorsMode";

    private VerifyCodeView codeView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, QuitMinorsModeActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_back == v.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_quit_minors_mode);
        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.tv_forgot_password).setOnClickListener(forgotPasswordListener);

        this.codeView = findViewById(R.id.verifyCodeView);
        // Called by the code view once input is complete. Each wrong attempt only clears the view,
        // and there is no limit on retries.
        this.codeView.setListener(new VerifyCodeView.OnCompleteListener() {
            @Override
            public void onComplete(String code) {
                DebugLogUtil.debug(TAG, "onComplete");
                verifyPasswordAndQuit(code);
            }
        });
    }

    private void verifyPasswordAndQuit(String code) {
        MinorsModeManager minorsModeManager = MinorsModeManager.getInstance();
        boolean validate = minorsModeManager.checkPassword(code);
        if (validate) {
            // quitMinorsMode repeats the same comparison, so it returns true here. It also
            // restarts MainActivity with the task cleared before this screen finishes.
            minorsModeManager.quitMinorsMode(this, code);

            JsonUtils.showToast(getApplicationContext(), "青少年模式已退出", Toast.LENGTH_LONG, Gravity.CENTER);

            finish();
        } else {
            JsonUtils.showToast(getApplicationContext(), "密码错误，请重试", Toast.LENGTH_LONG, Gravity.CENTER);
            this.codeView.cleanCode();
        }
    }

    private OnCustomClickListener forgotPasswordListener = new OnCustomClickListener() {
        @Override
        public void onCustomClick(View v) {
            if (R.id.tv_forgot_password == v.getId()) {
                DebugLogUtil.debug(TAG, "点击[忘记密码]");

                // Finishing first keeps this screen off the back stack, so going back from the
                // forgot-password screen does not return here.
                finish();

                ForgotPasswordActivity.start(QuitMinorsModeActivity.this);

                StatsUtils.reportMinorsModeBtnClick("forgot_password");
            }
        }
    };

}
