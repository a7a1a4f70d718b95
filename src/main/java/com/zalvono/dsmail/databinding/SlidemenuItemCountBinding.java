/*
 * Gives typed access to slidemenu_item_count, a layout whose root is itself a single TextView.
 * Because of that, there are no child lookups, and getRoot returns the text view directly.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class SlidemenuItemCountBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SlidemenuItemCountBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view is attached to parent only through the explicit addView below, and only
    // when requested. bind receives the root in both cases.
    View root = inflater.inflate(R.layout.slidemenu_item_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemCountBinding bind(@NonNull View rootView) {
    // Casting null to TextView would succeed without error, so this check is what keeps a null
    // root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView raises ClassCastException.
    return new SlidemenuItemCountBinding((TextView) rootView);
  }
}
