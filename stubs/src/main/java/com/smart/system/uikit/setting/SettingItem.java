// Stand-in for the maker's uikit SettingItem.
package com.smart.system.uikit.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's uikit SettingItem: a settings row with a title on the left and a value
 * on the right, built in code. In XML the title is android:title and the value android:summary.
 */
public class SettingItem extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.title, android.R.attr.summary};

    private final TextView titleView;
    private final TextView valueView;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF999999);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        titleView.setText(ta.getText(0));
        valueView.setText(ta.getText(1));
        ta.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getValueTextView() {
        return valueView;
    }
}
