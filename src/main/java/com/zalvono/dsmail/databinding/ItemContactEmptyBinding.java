/*
 * Binds the item_contact_empty layout: a FrameLayout root with one required description TextView.
 * Both inflate overloads lead to bind, which looks up the description by id and throws a
 * NullPointerException naming the id when it is absent. The tvSectionWithoutDivider field is not
 * looked up as a child; it is the root cast to FrameLayout, so it and getRoot return the same
 * object.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemContactEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final FrameLayout tvSectionWithoutDivider;

  private ItemContactEmptyBinding(@NonNull FrameLayout rootView, @NonNull TextView description,
      @NonNull FrameLayout tvSectionWithoutDivider) {
    this.rootView = rootView;
    this.description = description;
    this.tvSectionWithoutDivider = tvSectionWithoutDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent is given, so the root's layout params from the XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the addView below handles attaching.
    View root = inflater.inflate(R.layout.item_contact_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactEmptyBinding bind(@NonNull View rootView) {
    int id = R.id.description;
    TextView description = ViewBindings.findChildViewById(rootView, id);
    if (description == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This field is the root itself rather than a looked-up child, so it can never be missing, but
    // a root that is not a FrameLayout throws ClassCastException.
    FrameLayout tvSectionWithoutDivider = (FrameLayout) rootView;

    return new ItemContactEmptyBinding((FrameLayout) rootView, description,
        tvSectionWithoutDivider);
  }
}
