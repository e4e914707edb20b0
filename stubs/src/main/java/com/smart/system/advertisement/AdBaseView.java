// Stand-in for the ad SDK's ad view: a plain frame with an "ad" label, sized from its AdPosition
// (dp). It remembers whether it is on screen and empties itself when destroyed.
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdBaseView extends FrameLayout {
    private boolean showedOnScreen;

    public AdBaseView(Context context, @Nullable AdPosition position) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        if (position != null) {
            setMinimumWidth((int) (position.getWidth() * density));
            setMinimumHeight((int) (position.getHeight() * density));
        }
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.GRAY);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setShowedOnScreen(boolean showed) {
        this.showedOnScreen = showed;
    }

    public void onDestroy() {
        showedOnScreen = false;
        removeAllViews();
    }
}
