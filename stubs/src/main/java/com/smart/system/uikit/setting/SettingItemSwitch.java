// Stand-in for the maker's uikit SettingItemSwitch.
package com.smart.system.uikit.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stand-in for the maker's uikit SettingItemSwitch: a SettingItem ending in a switch; a tap on the
 * row toggles it.
 */
public class SettingItemSwitch extends SettingItem {
    private final Switch switchView;

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> switchView.toggle());
    }

    public CompoundButton getSwitch() {
        return switchView;
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }
}
