/*
 * Two-step password entry that turns minors mode on. The first completed code is kept in
 * firstPassword and the screen switches to a confirm step, selected by the confirming flag. A
 * second code equal to the first starts the mode through MinorsModeManager, which stores the code
 * and restarts the main screen, and then this screen closes.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BaseActivity;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.VerifyCodeView;

/**
 * 设置青少年模式密码界面
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetPassword";

    private VerifyCodeView codeView;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * false until the first code is entered, and never reset. After a mismatch the user stays in
     * the confirm step against the same first code and must leave the screen to choose a different
     * one.
     */
    private boolean confirming;

    private String firstPassword;
    private TextView titleView;
    private TextView tipView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SetPasswordActivity.class));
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
        setContentView(R.layout.activity_set_password);
        findViewById(R.id.btn_back).setOnClickListener(this);

        this.codeView = findViewById(R.id.verifyCodeView);

        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_message);

        this.codeView.setListener(new VerifyCodeView.OnCompleteListener() {
            @Override
            public void onComplete(String code) {
                DebugLogUtil.debug(TAG, "onComplete");
                handleEnteredCode(code);
            }
        });
    }

    private void handleEnteredCode(String code) {
        if (!confirming) {
            // 第一次输入
            this.firstPassword = code;

            enterConfirmStep();
        } else {
            // 第二次输入
            if (code != null && code.equals(this.firstPassword)) {
                JsonUtils.showToast(getApplicationContext(), "青少年模式已开启", Toast.LENGTH_LONG, Gravity.CENTER);
                // startMinorsMode saves the code, turns the mode on and starts MainActivity on a
                // cleared task. The toast uses the application context because this screen
                // finishes right after.
                MinorsModeManager.getInstance().startMinorsMode(this, code);
                finish();
            } else {
                JsonUtils.showToast(getApplicationContext(), "与刚才输入的密码不一致", Toast.LENGTH_LONG, Gravity.CENTER);
                this.codeView.cleanCode();
            }
        }
    }

    /**
     * 进入【确认密码】，二次确认
     */
    private void enterConfirmStep() {
        this.confirming = true;

        titleView.setText("确认密码");
        tipView.setText("请再次输入刚才的四位密码");
        // Clears the digits from the first entry so the view is empty for the confirmation.
        codeView.cleanCode();
    }
}
