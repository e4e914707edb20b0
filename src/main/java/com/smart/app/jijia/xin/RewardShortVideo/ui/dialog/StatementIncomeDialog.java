/*
 * Shows a notice that the user has returned, with a red, clickable "income statement" title that
 * opens a page in BrowserActivity. The close icon and the confirm button share one listener that
 * dismisses the dialog and then calls Callback.close() when a callback was given. The dialog is
 * shown before the listeners are attached. Both happen in this same call, so no tap can arrive in
 * between.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;

/**
 * 收益说明
 */
public class StatementIncomeDialog {
    public interface Callback {
        void close();
    }

    public static void showIncomeStatement(Activity activity, Callback callback) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_statement_income, null);
        View btnClose = viewGroup.findViewById(R.id.close);
        TextView btnConfirm = viewGroup.findViewById(R.id.confirm_action);
        TextView tvHit = viewGroup.findViewById(R.id.tv_hit);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("好久不见，你终于回来了啊～按平台【收益说明】的规定，若用户未登录且连续30日未打开本APP，金币和现金收益将被清零～，所以，记得常回来看看哦～");

        // The range 16 to 22 covers the bracketed title: the opening bracket is index 16 and the
        // closing bracket index 21. If the sentence changes, both this span and the color span
        // below must be moved together.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(activity, "https://games.example/static/transfer/booklet.html");
            }
        }, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 高亮显示字符串span的操作
        int colorIntervalRed = Color.parseColor("#FF0000");
        ssb.setSpan(new ForegroundColorSpan(colorIntervalRed), 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvHit.setText(ssb);

        btnConfirm.setText("我知道了");

        // Without LinkMovementMethod, the ClickableSpan above would be drawn but would not react
        // to taps.
        tvHit.setMovementMethod(LinkMovementMethod.getInstance());


        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(viewGroup);

        // Back and outside taps are both turned off through the builder, leaving the close icon
        // and the confirm button as the intended exits.
        builder.setCancelable(false);

        builder.setCanceledOnTouchOutside(false);

        CustomViewDialog dialog = builder.create();
        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike PrivacyDialogs, a null callback is allowed here. The dialog still closes
                // and nothing else happens.
                if (callback != null) {
                    callback.close();
                }
            }
        };

        btnClose.setOnClickListener(clickListener);
        btnConfirm.setOnClickListener(clickListener);

    }
}
