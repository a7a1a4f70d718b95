/*
 * Wraps the icon_label layout, whose root is a LabelIconView, in a ViewBinding. Both inflate
 * overloads route through bind, which only casts the root, because the layout exposes no child
 * views.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.label.LabelIconView;

public final class IconLabelBinding implements ViewBinding {
  @NonNull
  private final LabelIconView rootView;

  private IconLabelBinding(@NonNull LabelIconView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LabelIconView getRoot() {
    return rootView;
  }

  @NonNull
  public static IconLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view; attaching happens separately below.
    View root = inflater.inflate(R.layout.icon_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconLabelBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LabelIconView.
    return new IconLabelBinding((LabelIconView) rootView);
  }
}
