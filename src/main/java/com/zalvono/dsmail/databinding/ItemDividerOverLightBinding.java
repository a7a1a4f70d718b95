/*
 * Wraps the item_divider_over_light layout, whose root is an ImageView with no named children, so
 * the binding exposes nothing but getRoot. inflate builds the view and hands it to bind, which
 * only checks for null and casts.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ItemDividerOverLightBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemDividerOverLightBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDividerOverLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDividerOverLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params, and the view is attached only by the addView below.
    View root = inflater.inflate(R.layout.item_divider_over_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDividerOverLightBinding bind(@NonNull View rootView) {
    // This null check gives a NullPointerException that names rootView, because bind has no child
    // lookups that could report an error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not an ImageView.
    return new ItemDividerOverLightBinding((ImageView) rootView);
  }
}
