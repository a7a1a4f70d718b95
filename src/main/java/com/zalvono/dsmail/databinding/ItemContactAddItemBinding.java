/*
 * Binds the item_contact_add_item layout, exposing a View, an AppCompatImageView and a TextView
 * found by id, plus the ConstraintLayout root under two names. inflate builds the tree and calls
 * bind, which either returns a fully filled binding through the private constructor or throws
 * naming the first absent id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemContactAddItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivAdd;

  /**
   * Refers to the same object as rootView, so layoutAddItem and getRoot() return the same view.
   */
  @NonNull
  public final ConstraintLayout layoutAddItem;

  @NonNull
  public final TextView tvAddTitle;

  private ItemContactAddItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView ivAdd, @NonNull ConstraintLayout layoutAddItem,
      @NonNull TextView tvAddTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivAdd = ivAdd;
    this.layoutAddItem = layoutAddItem;
    this.tvAddTitle = tvAddTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactAddItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactAddItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_contact_add_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactAddItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_add;
      AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than looked up. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here, before tv_add_title is checked.
      ConstraintLayout layoutAddItem = (ConstraintLayout) rootView;

      // Checked last, so it is named in the error only when divider and iv_add were both found.
      id = R.id.tv_add_title;
      TextView tvAddTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddTitle == null) {
        break missingId;
      }

      return new ItemContactAddItemBinding((ConstraintLayout) rootView, divider, ivAdd,
          layoutAddItem, tvAddTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
