/*
 * Gives typed access to the views of the mine_fragment layout. inflate() inflates the layout
 * without attaching it, adds it to the parent if asked, then calls bind(). bind() casts the root
 * to LinearLayout, and the constructor looks up every view by id once, so all fields are final and
 * non-null once construction ends. A missing id stops binding with a NullPointerException that
 * names the resource, and a root of another type fails with a ClassCastException.
 */
package com.smart.app.jijia.xin.RewardShortVideo.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.system.uikit.setting.SettingItem;
import com.smart.system.uikit.setting.SettingItemSwitch;

/**
 * Binding for layout mine_fragment (the settings tab). The root must be a LinearLayout, and every
 * view below must exist, or bind throws.
 */
public final class MineFragmentBinding implements ViewBinding {
    /**
     * Kept as the concrete LinearLayout so getRoot can return a narrower type than ViewBinding
     * asks for.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull public final View titleBar;
    @NonNull public final View backButton;
    @NonNull public final TextView titleView;
    @NonNull public final SettingItem fontSizeItem;
    @NonNull public final SettingItemSwitch personalRecommendItem;
    @NonNull public final SettingItem minorsModeItem;
    @NonNull public final SettingItem userAgreementItem;
    @NonNull public final SettingItem privacyPolicyItem;
    @NonNull public final SettingItem qqGroupItem;
    @NonNull public final SettingItem wxGroupItem;
    @NonNull public final SettingItem marketItem;
    @NonNull public final SettingItem feedbackItem;
    @NonNull public final SettingItem logoutItem;
    @NonNull public final SettingItem logoffItem;
    @NonNull public final View wxGroupDivider;
    @NonNull public final View marketDivider;
    @NonNull public final View feedbackDivider;
    @NonNull public final View accountDivider;
    @NonNull public final LinearLayout ballContainer;

    private MineFragmentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleBar = find(rootView, R.id.title_bar);
        backButton = find(rootView, R.id.back_button);
        titleView = find(rootView, R.id.title_view);
        fontSizeItem = find(rootView, R.id.font_size_item);
        personalRecommendItem = find(rootView, R.id.personal_recommend_item);
        minorsModeItem = find(rootView, R.id.minors_mode_item);
        userAgreementItem = find(rootView, R.id.user_agreement_item);
        privacyPolicyItem = find(rootView, R.id.privacy_policy_item);
        qqGroupItem = find(rootView, R.id.qq_group_item);
        wxGroupItem = find(rootView, R.id.wx_group_item);
        marketItem = find(rootView, R.id.market_item);
        feedbackItem = find(rootView, R.id.feedback_item);
        logoutItem = find(rootView, R.id.logout_item);
        logoffItem = find(rootView, R.id.logoff_item);
        wxGroupDivider = find(rootView, R.id.wx_group_divider);
        marketDivider = find(rootView, R.id.market_divider);
        feedbackDivider = find(rootView, R.id.feedback_divider);
        accountDivider = find(rootView, R.id.account_divider);
        ballContainer = find(rootView, R.id.ball_container);
    }

    /**
     * T is inferred from the field being assigned, so a view of the wrong class for its field
     * fails with a ClassCastException at the assignment in the constructor, not here.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the numeric id into its package:type/name form, so the message
            // names the missing view.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attachToRoot false, so the layout params come from parent while the
        // root stays detached. Attaching is done by hand below, so bind() receives the layout's
        // root and not the parent.
        final View root = inflater.inflate(R.layout.mine_fragment, parent, false);
        // Passing true requires a non-null parent; with null, addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MineFragmentBinding bind(@NonNull View rootView) {
        return new MineFragmentBinding((LinearLayout) rootView);
    }
}
