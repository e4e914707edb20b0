/*
 * Binds the image_pair layout after merging it into a caller's parent. inflate adds the layout's
 * views to parent and then runs bind on parent itself, so the binding's root is the caller's view.
 * bind checks three IDs in order and throws on the first one that is missing.
 */
package com.smart.app.jijia.xin.RewardShortVideo.databinding;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.ImageView;

import com.kwad.sdk.R;

import java.util.Objects;

/**
 * Binding for layout R.layout.image_pair when it is inflated straight into a parent. Three views must
 * exist, but only two are kept as fields.
 */
public final class ImagePairBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ImageView imageView;

    /**
     * extraImage is checked by bind but dropped here, and the image parameter becomes the
     * imageView field.
     */
    private ImagePairBinding(@NonNull View rootView,
                             @NonNull ImageView iconView,
                             @NonNull ImageView image,
                             @NonNull ImageView extraImage) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.imageView = image;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ImagePairBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with a NullPointerException naming "parent" before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the inflated views to parent. That is why bind is
        // given parent, and it searches parent's whole subtree, not only the views just added.
        inflater.inflate(R.layout.image_pair, parent);
        return bind(parent);
    }

    @NonNull
    public static ImagePairBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is updated before each lookup, so the exception message names the first view not
            // found.
            id = R.id.icon;
            ImageView iconView = rootView.findViewById(R.id.icon);
            if (iconView != null ) {
                id = R.id.image;
                ImageView image = rootView.findViewById(R.id.image);
                if (image != null ) {
                    id = R.id.extra_image;
                    ImageView extraImage = rootView.findViewById(R.id.extra_image);
                    if (extraImage != null ) {

                        return new ImagePairBinding(rootView, iconView, image, extraImage);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
