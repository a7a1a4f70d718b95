/*
 * Wraps the item_label_create layout, whose root is itself a TextView with no children to look up.
 * bind checks only for a null root and casts it, so createLabel and getRoot are the same view.
 * inflate creates the view and hands it to bind.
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

public final class ItemLabelCreateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView createLabel;

  private ItemLabelCreateBinding(@NonNull TextView rootView, @NonNull TextView createLabel) {
    this.rootView = rootView;
    this.createLabel = createLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params, and attaching happens only through the addView below.
    View root = inflater.inflate(R.layout.item_label_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelCreateBinding bind(@NonNull View rootView) {
    // This explicit check names rootView in the exception, because bind has no child lookups that
    // could report a missing id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root is not a TextView.
    TextView createLabel = (TextView) rootView;

    return new ItemLabelCreateBinding((TextView) rootView, createLabel);
  }
}
