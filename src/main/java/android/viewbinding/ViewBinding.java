package android.viewbinding;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The view-binding contract: a binding exposes the root view of its layout.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
