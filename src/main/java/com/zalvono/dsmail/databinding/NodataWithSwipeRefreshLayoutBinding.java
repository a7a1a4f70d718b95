/*
 * Binds the nodata_with_swipe_refresh_layout layout, whose root is a SwipeRefreshLayout, and
 * exposes its android.R.id.empty child through a nested NodataBinding. bind finds that child and
 * then hands it to NodataBinding.bind, which checks its own image and text views. The inflate
 * overloads build the root detached, add it to the parent only when asked, and then bind it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#nodata_with_swipe_refresh_layout}
 */
public final class NodataWithSwipeRefreshLayoutBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final NodataBinding empty;

  private NodataWithSwipeRefreshLayoutBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull NodataBinding empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NodataWithSwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NodataWithSwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attachToParent true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.nodata_with_swipe_refresh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodataWithSwipeRefreshLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the framework id android.R.id.empty, not an app id, so a failure here is reported
      // as "android:id/empty".
      id = android.R.id.empty;
      View empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }
      // The nested bind casts the child to RelativeLayout and throws with its own id if
      // empty_image or empty_text is missing, so such a failure never reaches the message below.
      NodataBinding binding_empty = NodataBinding.bind(empty);

      // This cast throws ClassCastException if the root is not a SwipeRefreshLayout.
      return new NodataWithSwipeRefreshLayoutBinding((SwipeRefreshLayout) rootView, binding_empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
