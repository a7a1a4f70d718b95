/*
 * Binds item_swipe_option_summary into typed fields. inflate inflates the layout and hands the
 * root to bind, which casts the root, then finds the four required descendants in a fixed order
 * and either builds the binding or throws an exception that names the first ID it could not find.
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

/**
 * Binds item_swipe_option_summary. itemLayout is the root ConstraintLayout itself, and the check,
 * icon, subtitle and title are required descendants.
 */
public final class ItemSwipeOptionSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ImageView ivCheck;

  /**
   * lvIcon is declared as plain View, so anything beyond View methods needs a cast by the caller.
   */
  @NonNull
  public final View lvIcon;

  @NonNull
  public final TextView tvItemSubtitle;

  @NonNull
  public final TextView tvItemTitle;

  private ItemSwipeOptionSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView ivCheck, @NonNull View lvIcon,
      @NonNull TextView tvItemSubtitle, @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.ivCheck = ivCheck;
    this.lvIcon = lvIcon;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSwipeOptionSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSwipeOptionSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; the addView below attaches the
    // view when asked and needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_swipe_option_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSwipeOptionSummaryBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-ID error.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.iv_check;
      // findChildViewById searches the root's children and their subtrees, so the root's own ID
      // never satisfies this lookup.
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.lv_icon;
      View lvIcon = ViewBindings.findChildViewById(rootView, id);
      if (lvIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_subtitle;
      TextView tvItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      return new ItemSwipeOptionSummaryBinding((ConstraintLayout) rootView, itemLayout, ivCheck, lvIcon,
          tvItemSubtitle, tvItemTitle);
    }
    // id still holds the lookup that failed; for example, if iv_check is present but lv_icon is
    // missing, the message names lv_icon's resource and the later IDs are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
