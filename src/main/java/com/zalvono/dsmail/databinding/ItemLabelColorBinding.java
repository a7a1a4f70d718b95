/*
 * Binds the item_label_color layout: a FrameLayout root with a required check ImageView and a
 * LabelColorView. inflate builds the hierarchy and routes the root through bind, and bind can also
 * wrap a root that was already inflated. bind finds the check icon first and then the colour view,
 * and it throws a NullPointerException carrying the resource name of the first one that is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.label.LabelColorView;

public final class ItemLabelColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final LabelColorView lcvLabelColor;

  private ItemLabelColorBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivCheck,
      @NonNull LabelColorView lcvLabelColor) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.lcvLabelColor = lcvLabelColor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent; the root's own layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the addView below is the only path that adds the view to the parent.
    View root = inflater.inflate(R.layout.item_label_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelColorBinding bind(@NonNull View rootView) {
    // id holds the first child that could not be found, for the error message.
    int id;
    // Worked case: if iv_check is present but lcv_label_color is absent, the block exits with id
    // equal to R.id.lcv_label_color, and the message names that id.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.lcv_label_color;
      // The generic lookup casts to LabelColorView at this assignment, so a view with this id but
      // another class throws ClassCastException.
      LabelColorView lcvLabelColor = ViewBindings.findChildViewById(rootView, id);
      if (lcvLabelColor == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ItemLabelColorBinding((FrameLayout) rootView, ivCheck, lcvLabelColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
