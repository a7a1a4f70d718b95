/*
 * Wraps the item_empty layout, a FrameLayout root with no children to look up. bind checks only
 * for a null root and casts it, so the empty field and getRoot are the same view. inflate creates
 * the view and passes it to bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ItemEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout empty;

  private ItemEmptyBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent, so the root's layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the explicit addView below is the only path that adds the view to
    // the parent.
    View root = inflater.inflate(R.layout.item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // This explicit null check names rootView in the exception, because no child lookup exists
      // to fail with its own id.
      throw new NullPointerException("rootView");
    }

    // The root doubles as the empty field, and the cast fails if the layout's root is not a
    // FrameLayout.
    FrameLayout empty = (FrameLayout) rootView;

    return new ItemEmptyBinding((FrameLayout) rootView, empty);
  }
}
