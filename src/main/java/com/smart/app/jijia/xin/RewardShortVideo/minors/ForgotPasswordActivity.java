/*
 * Two-tap confirmation screen reached from the quit screen's forgot-password link. The first tap
 * on the confirm button only swaps the button text and the tip. The second tap asks
 * MinorsModeManager to record a quit request dated today, then closes; the manager's init honours
 * that request on a later launch on a different date. The applied flag holds the current stage and
 * lives only in this instance, so a recreated activity starts again at the first stage.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BaseActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.ui.OnCustomClickListener;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.commonlib.DensityUtils;

/**
 * 忘记密码二次确认界面
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipView;
    private TextView applyButton;
    /**
     * false means the first stage. Only showAppliedState sets it and nothing resets it, so every
     * confirm tap after the first takes the request branch.
     */
    boolean applied = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_confirm) {
            if (!applied) {
                showAppliedState();

                StatsUtils.reportMinorsModeBtnClick("too_complex");
            } else {
                JsonUtils.showToast(this, "申请已发送，请于次日再来", Toast.LENGTH_LONG, null);

                finish();

                // Stores today's date and the elapsed-realtime clock in the persisted params.
                // Minors mode itself stays on until init runs on another date.
                MinorsModeManager.getInstance().applyQuitWhenForgotPassword();

                StatsUtils.reportMinorsModeBtnClick("apply_quit_minors_mode");
            }
        }
    }

    private void showAppliedState() {
        applied = true;
        applyButton.setText("申请退出青少年模式");

        tipView.setText(R.string.tip_forget_password_second);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.btn_back).setOnClickListener(this);

        tipView = findViewById(R.id.tv_message);
        String msg = getString(R.string.tip_forget_password_first,getString(R.string.app_name));
        tipView.setText(msg);

        applyButton = findViewById(R.id.btn_confirm);
        DensityUtils.setGradientDrawable(applyButton, Integer.MAX_VALUE, 0xFFDFFFE8, Color.WHITE, Color.WHITE);
        // The confirm button goes through the OnCustomClickListener wrapper below, while the back
        // button is wired to onClick directly; both paths end in the same onClick.
        applyButton.setOnClickListener(clickListener);
    }

    private OnCustomClickListener clickListener = new OnCustomClickListener() {
        @Override
        public void onCustomClick(View view) {
            ForgotPasswordActivity.this.onClick(view);
        }
    };
}
