/*
 * Binds a search history row whose root is a ConstraintLayout holding a clear_all text view and a
 * divider view. inflate creates the row unattached, adds it to parent only on request, and binds
 * it. bind requires both children and names the first missing one in a NullPointerException.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SearchHistoryClearAllItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView clearAll;

  /**
   * Bound as a plain View, so only View methods are available through this field.
   */
  @NonNull
  public final View divider;

  private SearchHistoryClearAllItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView clearAll, @NonNull View divider) {
    this.rootView = rootView;
    this.clearAll = clearAll;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHistoryClearAllItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHistoryClearAllItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent, if given, only shapes the layout params. addView below
    // attaches the row when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.search_history_clear_all_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHistoryClearAllItemBinding bind(@NonNull View rootView) {
    int id;
    // clear_all is checked before divider, so when both are absent the message names clear_all.
    missingId: {
      id = R.id.clear_all;
      TextView clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new SearchHistoryClearAllItemBinding((ConstraintLayout) rootView, clearAll, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
