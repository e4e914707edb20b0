/*
 * Binds the message_dialog layout to typed TextView fields. inflate delegates to inflateWithParent
 * with no parent. That method inflates without attaching, adds the root to parent only on request,
 * and hands the root to bind. bind looks up six children in order and, when all exist, passes them
 * to the private constructor, which keeps four of them. Otherwise it throws, naming the first
 * missing ID.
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

import com.kwad.sdk.R;

/**
 * Binding for layout R.layout.message_dialog. The root must be a FrameLayout and six views must exist, but only
 * four are kept as fields.
 */
public final class MessageDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final TextView iconView;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView actionButton;

    /**
     * Field names do not follow parameter order: action goes to actionText, icon to iconView,
     * button to actionButton and message to messageText. viewBase and title are checked but not
     * stored. Any change to the parameter order here must be matched in the constructor call
     * inside bind.
     */
    private MessageDialogBinding(@NonNull FrameLayout rootView,
                                 @NonNull TextView button,
                                 @NonNull TextView icon,
                                 @NonNull TextView action,
                                 @NonNull LinearLayout viewBase,
                                 @NonNull TextView message,
                                 @NonNull TextView title) {
        this.rootView = rootView;
        this.actionText = action;
        this.iconView = icon;
        this.actionButton = button;
        this.messageText = message;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static MessageDialogBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the returned view the layout root, so the cast in bind sees the
        // layout's own root rather than parent. attachToParent true with a null parent fails at
        // addView.
        final View root = inflater.inflate(R.layout.message_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each lookup first records its ID, so on a null result the labeled block exits with
            // id naming the missing view. For example, id is R.id.view_base when the first three
            // views exist.
            id = R.id.action_button;
            TextView actionBtn = rootView.findViewById(R.id.action_button);
            if (actionBtn != null ) {
                id = R.id.action_icon;
                TextView actionIcon = rootView.findViewById(R.id.action_icon);
                if (actionIcon != null ) {
                    id = R.id.action_text;
                    TextView actionText = rootView.findViewById(R.id.action_text);
                    if (actionText != null ) {
                        id = R.id.view_base;
                        LinearLayout viewBase = rootView.findViewById(R.id.view_base);
                        if (viewBase != null ) {
                            id = R.id.message;
                            TextView messageView = rootView.findViewById(R.id.message);
                            if (messageView != null ) {
                                id = R.id.title;
                                TextView titleView = rootView.findViewById(R.id.title);
                                if (titleView != null ) {

                                    // Arguments follow lookup order: actionBtn, actionIcon,
                                    // actionText, viewBase, messageView, titleView. They line up
                                    // with the constructor's button, icon, action, viewBase,
                                    // message and title.
                                    return new MessageDialogBinding((FrameLayout) rootView, actionBtn, actionIcon, actionText, (LinearLayout) viewBase, messageView, titleView);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
