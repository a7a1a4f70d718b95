/*
 * Binds one search history row: a ConstraintLayout root with a divider, an advanced-search icon
 * and the search text. inflate creates the row unattached, optionally adds it to parent, and calls
 * bind. bind finds the three children in order and names the first missing one in a
 * NullPointerException. It exposes the root twice, through getRoot and through itemLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SearchHistoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * Same object as rootView; it is taken from the root, not looked up by ID.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ImageView ivSearchAdvanced;

  @NonNull
  public final TextView tvSearchContent;

  private SearchHistoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView ivSearchAdvanced,
      @NonNull TextView tvSearchContent) {
    this.rootView = rootView;
    this.divider = divider;
    this.itemLayout = itemLayout;
    this.ivSearchAdvanced = ivSearchAdvanced;
    this.tvSearchContent = tvSearchContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false. The row is attached by addView only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.search_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider is tried first, so if it is missing the message names divider even when the other
      // views are absent too.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root itself is used as itemLayout, so it needs no lookup and no null check. The cast
      // throws ClassCastException before the remaining lookups if the root is not a
      // ConstraintLayout.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.iv_search_advanced;
      ImageView ivSearchAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchAdvanced == null) {
        break missingId;
      }

      id = R.id.tv_search_content;
      TextView tvSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchContent == null) {
        break missingId;
      }

      // This second cast of the same root cannot fail once the cast for itemLayout has succeeded.
      return new SearchHistoryItemBinding((ConstraintLayout) rootView, divider, itemLayout,
          ivSearchAdvanced, tvSearchContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
