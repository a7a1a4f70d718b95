/*
 * Wraps the slidemenu_item_action layout: a ConstraintLayout row with title and count TextViews,
 * three ImageViews, a Space and a constraint Barrier. Either inflate overload passes the row to
 * bind, which checks all seven children by id in turn. It returns a binding holding each child as
 * a public final field. The Barrier and the Space are required like any other view, so removing
 * either from the layout makes bind throw, even though neither shows content.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SlidemenuItemActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView ivAlert;

  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final TextView tvItemTitle;

  private SlidemenuItemActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull ImageView ivAlert, @NonNull ImageView ivExpand,
      @NonNull ImageView ivIcon, @NonNull Space space, @NonNull TextView tvItemCount,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.ivAlert = ivAlert;
    this.ivExpand = ivExpand;
    this.ivIcon = ivIcon;
    this.space = space;
    this.tvItemCount = tvItemCount;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.slidemenu_item_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemActionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier;
      // findChildViewById searches the children of rootView, so a match on the root's own id is
      // not found here.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.iv_alert;
      ImageView ivAlert = ViewBindings.findChildViewById(rootView, id);
      if (ivAlert == null) {
        break missingId;
      }

      id = R.id.iv_expand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_item_count;
      TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCount == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. The root must be a ConstraintLayout or
      // the cast throws.
      return new SlidemenuItemActionBinding((ConstraintLayout) rootView, barrier, ivAlert, ivExpand,
          ivIcon, space, tvItemCount, tvItemTitle);
    }
    // id holds the lookup that failed. For example, a layout lacking both iv_expand and
    // tv_item_title reports only iv_expand, because that one is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
