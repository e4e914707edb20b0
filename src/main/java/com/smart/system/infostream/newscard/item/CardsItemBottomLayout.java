/*
 * Bottom strip of a card that shows a bordered label and a source text. The children are looked up
 * only in onFinishInflate, so the view must come from an XML layout that contains them.
 * setTextSize checks for null children, while the other setters assume inflation has already
 * happened. setLabelVisible shows or hides the label and moves the source text's start margin to
 * match.
 */
package com.smart.system.infostream.newscard.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.system.infostream.R;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.util.DeviceUtils;
import com.smart.system.infostream.common.util.FontCacheUtil;

/**
 * 卡片底部的标签与来源布局
 */

public class CardsItemBottomLayout extends RelativeLayout {
    private SmartInfoBorderTextView mLabelTextView;
    private TextView mSourceTextView;

    public CardsItemBottomLayout(Context context) {
        this(context,null);
    }

    public CardsItemBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Looks up both children by id and gives both the Roboto Light font from assets.
     */
    private void findViews() {
        mLabelTextView = this.findViewById(R.id.cards_item_bottom_label);
        mSourceTextView = this.findViewById(R.id.cards_item_bottom_source);
        FontCacheUtil.setTextAppearance(mLabelTextView, "fonts/Roboto-Light.ttf", this.getContext());
        FontCacheUtil.setTextAppearance(mSourceTextView, "fonts/Roboto-Light.ttf", this.getContext());
    }


    /**
     * Children exist only once inflation finishes, so this is the earliest point where findViews
     * can succeed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }


    public TextView getSourceTextView() {
        return mSourceTextView;
    }

    public SmartInfoBorderTextView getLabelTextView() {
        return mLabelTextView;
    }

    public void setTextSize(int unit, float size) {
        if (mLabelTextView != null) {
            mLabelTextView.setTextSize(unit, size);
        }

        if (mSourceTextView != null) {
            mSourceTextView.setTextSize(unit, size);
        }
    }

    /**
     * Casts the source's params to RelativeLayout.LayoutParams, so the source view must be a
     * direct child here. When visible, the source sits 7dp after the label. When hidden, GONE
     * removes the label from layout and the margin drops to 1dp.
     */
    public void setLabelVisible(boolean visible) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mSourceTextView.getLayoutParams();
        if (visible) {
            mLabelTextView.setVisibility(VISIBLE);
            layoutParams.setMarginStart(DeviceUtils.dp2px(getContext(), 7));
        } else {
            mLabelTextView.setVisibility(GONE);
            layoutParams.setMarginStart(DeviceUtils.dp2px(getContext(), 1));
        }
        DebugLogUtil.d("isLabelVisible()", "labelTextView width is  "
                + String.valueOf(mLabelTextView.getMeasuredWidth()));
        // Reassigning the params applies the changed margin and requests a new layout.
        mSourceTextView.setLayoutParams(layoutParams);
    }

    public void setLabelColor(int color) {
        mLabelTextView.setTextColor(color);
    }

    public void setLableText(String labelStr) {
        mLabelTextView.setText(labelStr);
    }

    public void setSourceText(String origin) {
        mSourceTextView.setText(origin);
    }
}
