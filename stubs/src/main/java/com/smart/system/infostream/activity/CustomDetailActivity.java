// Stand-in for the info-stream SDK's native article page: onCreate lets the subclass set its layout
// (setContentView()), hands it the article view (addCustomContentView), then loads the article page
// named by the intent_adwebview_url extra and shows its body as formatted text.
package com.smart.system.infostream.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.request.RequestApi;
import com.smart.system.infostream.common.thread.NotImmediateWorkerPool;
import com.smart.system.infostream.common.thread.UiThreadUtil;
import com.smart.system.infostream.common.thread.Worker;
import com.smart.system.infostream.ui.DetailActivityIntentParams;

public abstract class CustomDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mArticleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mArticleView = new TextView(this);
        mArticleView.setPadding(padding, padding, padding, padding);
        mArticleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mArticleView.setLineSpacing(0, 1.3f);
        mArticleView.setText("加载中…");
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mArticleView);
        addCustomContentView(scrollView);
        loadArticle(new DetailActivityIntentParams(getIntent()).getUrl());
    }

    private void loadArticle(final String url) {
        if (url == null) {
            mArticleView.setText("内容不存在");
            return;
        }
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                CharSequence text;
                try {
                    String html = RequestApi.getInstance(CustomDetailActivity.this).requestGetString(url);
                    int start = html.indexOf("<body");
                    int end = html.lastIndexOf("</body>");
                    if (start >= 0 && end > start) {
                        html = html.substring(html.indexOf('>', start) + 1, end);
                    }
                    text = Html.fromHtml(html);
                } catch (NetException e) {
                    text = "加载失败，请稍后再试";
                }
                final CharSequence result = text;
                UiThreadUtil.getInstance().runOnUiThread(() -> mArticleView.setText(result));
            }
        });
    }

    protected abstract void setContentView();

    protected abstract void addCustomContentView(View contentView);

    @Override
    public void onClick(View v) {
    }
}
