/*
 * Wraps the item_contact_section layout, whose root is itself a TextView with no children to look
 * up. bind only checks that a root was given and then casts it, so tvSectionTitle and getRoot
 * refer to the same view.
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

public final class ItemContactSectionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSectionTitle;

  private ItemContactSectionBinding(@NonNull TextView rootView, @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params, and the view is added only by the addView below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_contact_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactSectionBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only place bind reports a problem by
    // message; it names rootView before any cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a TextView, for example a view
    // inflated from another layout.
    TextView tvSectionTitle = (TextView) rootView;

    return new ItemContactSectionBinding((TextView) rootView, tvSectionTitle);
  }
}
