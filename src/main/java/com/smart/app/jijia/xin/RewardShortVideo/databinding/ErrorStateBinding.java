/*
 * Binds the error_state layout to typed fields. inflate and inflateWithParent create the view
 * tree, and both end in bind, which looks up each child by ID and builds the binding only when
 * every one is found. The constructor is private, so bind is the only way to get an instance.
 * Lookups run in a fixed order, and the first missing view decides which ID the thrown exception
 * names.
 */
package com.smart.app.jijia.xin.RewardShortVideo.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.widget.CommonErrorView;

/**
 * Binding for layout R.layout.error_state. The root must be a RelativeLayout, and all four looked-up views
 * must exist, or bind throws.
 */
public final class ErrorStateBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CommonErrorView errorView;

    @NonNull
    public final FrameLayout contentContainer;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters come in lookup order, with titleText before errorView. footerContainer is
     * required by bind but is not stored, so only three children are reachable as fields.
     */
    private ErrorStateBinding(@NonNull RelativeLayout rootView,
                              @NonNull TextView titleText,
                              @NonNull CommonErrorView errorView,
                              @NonNull FrameLayout contentContainer,
                              @NonNull FrameLayout footerContainer) {
        this.rootView = rootView;
        this.errorView = errorView;
        this.contentContainer = contentContainer;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static ErrorStateBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attachToRoot false lets the inflater build layout params from
        // parent while still returning the inflated root, which is the view bind needs. When
        // attachToParent is true, parent must be non-null or addView throws.
        final View root = inflater.inflate(R.layout.error_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorStateBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each step sets id before its lookup. When a lookup returns null and control leaves
            // the missingId block, id still holds that view's ID. For example, a missing
            // content_container leaves id at R.id.content_container.
            id = R.id.quit_text;
            TextView titleText = rootView.findViewById(R.id.quit_text);
            if (titleText != null ) {
                id = R.id.error_view;
                CommonErrorView errorView = rootView.findViewById(R.id.error_view);
                if (errorView != null ) {
                    id = R.id.content_container;
                    FrameLayout contentContainer = rootView.findViewById(R.id.content_container);
                    if (contentContainer != null ) {
                        id = R.id.footer_container;
                        FrameLayout footerContainer = rootView.findViewById(R.id.footer_container);
                        if (footerContainer != null ) {

                            return new ErrorStateBinding((RelativeLayout) rootView, titleText, errorView, contentContainer, footerContainer);
                        }
                    }
                }
            }
        }
        // getResourceName turns the int ID into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
