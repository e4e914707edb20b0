/*
 * Binds the lottie_image layout, which holds a LottieAnimationView and two ImageViews, after
 * merging it into a caller's parent. inflate attaches the views and passes parent to bind. bind
 * finds the three children by ID in order and either builds the binding or throws, naming the
 * first missing ID.
 */
package com.smart.app.jijia.xin.RewardShortVideo.databinding;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.kwad.sdk.R;

import java.util.Objects;

/**
 * Binding for layout R.layout.lottie_image when it is inflated straight into a parent. The root is that
 * parent, not a new view.
 */
public final class LottieImageBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ImageView imageView;

    /**
     * All three looked-up views are kept, and the image parameter becomes the imageView field.
     */
    private LottieImageBinding(@NonNull View rootView,
                               @NonNull LottieAnimationView animationView,
                               @NonNull ImageView iconView,
                               @NonNull ImageView image) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.iconView = iconView;
        this.imageView = image;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LottieImageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A null parent throws here, before inflation.
        Objects.requireNonNull(parent, "parent");
        // With a non-null parent, the two-argument inflate attaches the layout's views to it,
        // which is why bind receives parent rather than the return value.
        inflater.inflate(R.layout.lottie_image, parent);
        return bind(parent);
    }

    @NonNull
    public static LottieImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Setting id ahead of each lookup leaves it pointing at the one that failed. For
            // example, it holds R.id.icon if the animation view is found but the icon is not.
            id = R.id.animation_view;
            LottieAnimationView animationView = rootView.findViewById(R.id.animation_view);
            if (animationView != null ) {
                id = R.id.icon;
                ImageView iconView = rootView.findViewById(R.id.icon);
                if (iconView != null ) {
                    id = R.id.image;
                    ImageView image = rootView.findViewById(R.id.image);
                    if (image != null ) {

                        return new LottieImageBinding(rootView, animationView, iconView, image);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
