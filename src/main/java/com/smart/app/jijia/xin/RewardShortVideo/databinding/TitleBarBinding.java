/*
 * Binds the title_bar layout, drawing IDs from two resource classes: the imported infostream R and
 * the fully qualified cps R. inflate and inflateWithParent inflate without attaching, optionally
 * add the root to parent, and pass the root to bind. bind checks four IDs in a fixed order and
 * either builds the binding or throws, naming the first missing one.
 */
package com.smart.app.jijia.xin.RewardShortVideo.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.system.infostream.R;

/**
 * Binding for layout R.layout.title_bar. The root must be a LinearLayout, and four views must exist, but
 * only actionBarLayout and titleText are kept as fields.
 */
public final class TitleBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout actionBarLayout;

    /**
     * Filled from the TextView with ID R.id.icon, not from actionBarTitle.
     */
    @NonNull
    public final TextView titleText;

    /**
     * The field actionBarLayout takes the last parameter, ID R.id.action_bar_layout, not actionbarLayout from
     * the cps actionbar_layout ID. The two names differ only in case.
     */
    private TitleBarBinding(@NonNull LinearLayout rootView,
                            @NonNull TextView actionBarTitle,
                            @NonNull FrameLayout actionbarLayout,
                            @NonNull TextView titleText,
                            @NonNull FrameLayout actionBarLayout) {
        this.rootView = rootView;
        this.actionBarLayout = actionBarLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static TitleBarBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself, so bind receives the
        // view it casts. attachToParent true requires a non-null parent.
        final View root = inflater.inflate(R.layout.title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup. If a lookup returns null, control leaves the missingId
            // block with id naming that view.
            id = R.id.actionBarTitle;
            TextView actionBarTitle = rootView.findViewById(R.id.actionBarTitle);
            if (actionBarTitle != null ) {
                // This one ID comes from the cps R class, while the others come from the imported
                // infostream R.
                id = com.smart.system.cps.R.id.actionbar_layout;
                FrameLayout actionbarLayout = rootView.findViewById(com.smart.system.cps.R.id.actionbar_layout);
                if (actionbarLayout != null ) {
                    id = R.id.icon;
                    TextView titleText = rootView.findViewById(R.id.icon);
                    if (titleText != null ) {
                        id = R.id.action_bar_layout;
                        FrameLayout actionBarLayout = rootView.findViewById(R.id.action_bar_layout);
                        if (actionBarLayout != null ) {

                            // Both FrameLayouts are passed, actionbarLayout third and
                            // actionBarLayout fifth, and only the fifth is stored.
                            return new TitleBarBinding((LinearLayout) rootView, actionBarTitle, actionbarLayout, titleText, actionBarLayout);
                        }
                    }
                }
            }
        }
        // getResourceName resolves the int ID to a readable name for the exception, whichever R
        // class the ID came from.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
