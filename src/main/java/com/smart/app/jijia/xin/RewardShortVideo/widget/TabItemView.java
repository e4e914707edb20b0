/*
 * Builds a bottom-tab item in code: a 24 dp icon above an 11 sp single-line label, both centred in
 * a vertical layout. The label's colour comes from a state list, so it changes with the view's
 * selected state without extra calls. The setters only store the page index, the label text and
 * the tab item.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TabItem;

/**
 * One bottom tab: icon over name. setSelected reaches both children, so a state-list icon and the
 * name colour follow the selection.
 */
public class TabItemView extends LinearLayout {
    public final ImageView iv;
    private final TextView tv;
    /**
     * ViewPager position of the tab's page, -1 for a tab that opens something else.
     */
    public int paperIndex = -1;
    private TabItem tabItem;

    public TabItemView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iv = new ImageView(context);
        int iconSize = DensityUtil.dp2px(context, 24);
        addView(iv, new LayoutParams(iconSize, iconSize));

        tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setSingleLine();
        // A state list uses the first entry that matches, so the selected entry must come before
        // the empty set, which matches every state. Selected shows the accent colour; any other
        // state shows grey.
        tv.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{ContextCompat.getColor(context, R.color.colorAccent), 0xFF666666}));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 2 dp gap between the icon and the label.
        lp.topMargin = DensityUtil.dp2px(context, 2);
        addView(tv, lp);
    }

    public void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    public void setName(String name) {
        tv.setText(name);
    }

    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }
}
