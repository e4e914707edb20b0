/*
 * Debug screen that wires eight buttons to one click handler. Seven of the buttons each open one
 * dialog type with fixed sample arguments. The last invalidates the token held by TokenManager, so
 * each UI path can be triggered by hand without real data.
 */
package com.smart.app.jijia.market.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.smart.app.jijia.market.video.ui.token.TokenManager;
import com.smart.app.jijia.market.video.ui.dialog.MessageDialog;
import com.smart.app.jijia.market.video.ui.dialog.PrivacyDialog;
import com.smart.app.jijia.market.video.ui.dialog.TipDialog;
import com.smart.app.jijia.market.video.ui.dialog.RetryDialog;
import com.smart.app.jijia.market.video.ui.dialog.PermissionDialog;
import com.smart.app.jijia.market.video.ui.dialog.UpdateDialog;
import com.smart.app.jijia.xin.RewardShortVideo.R;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts from the given activity's context, so the screen joins that activity's task.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The method reference behaves like passing this, since it delegates straight to onClick.
        findViewById(R.id.btnDialog1).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog2).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog3).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog4).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog5).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog6).setOnClickListener(this::onClick);
        findViewById(R.id.btnDialog7).setOnClickListener(this::onClick);
        findViewById(R.id.btnErrToken).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Any id not listed falls through with no effect.
        switch (v.getId()) {
            case R.id.btnDialog1:
                TipDialog.show(this, null);
                break;

            case R.id.btnDialog2:
                // The number and the text are sample content used only to see how the dialog lays
                // out.
                MessageDialog.show(this, 123456, "壹贰叁肆伍陆柒捌玖拾", null);
                break;

            case R.id.btnDialog3:
                // Same sample arguments as the previous button, shown through the showVariant
                // entry point for side-by-side comparison.
                MessageDialog.showVariant(this, 123456, "壹贰叁肆伍陆柒捌玖拾", null);
                break;

            case R.id.btnDialog4:
                UpdateDialog.show(this, null);
                break;

            case R.id.btnDialog5:
                PrivacyDialog.show(this);
                break;

            case R.id.btnDialog6:
                PermissionDialog.show(this);
                break;

            case R.id.btnDialog7:
                RetryDialog.show(this, 1234, null);
                break;

            case R.id.btnErrToken:
                // Opens no dialog. It only changes state in the TokenManager singleton.
                TokenManager.getInstance().invalidateToken();
                break;
        }
    }
}
