/*
 * Binds the item_calendar_detail_attachment layout: a ConstraintLayout root whose ImageView, plain
 * View and TextView are found by id. inflate creates the tree and passes it to bind, the only
 * caller of the private constructor. bind either fills all three fields or throws naming the first
 * id that is absent.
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

public final class ItemCalendarDetailAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView attachmentAction;

  /**
   * Typed only as View, so any element class carrying this id is accepted without a cast failure.
   */
  @NonNull
  public final View attachmentActionDivider;

  @NonNull
  public final TextView attachmentName;

  private ItemCalendarDetailAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView attachmentAction, @NonNull View attachmentActionDivider,
      @NonNull TextView attachmentName) {
    this.rootView = rootView;
    this.attachmentAction = attachmentAction;
    this.attachmentActionDivider = attachmentActionDivider;
    this.attachmentName = attachmentName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDetailAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDetailAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below so that bind receives the new root and not the parent. A
    // null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.item_calendar_detail_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDetailAttachmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so if this id and a later one are both absent, the message names
      // attachment_action.
      id = R.id.attachment_action;
      ImageView attachmentAction = ViewBindings.findChildViewById(rootView, id);
      if (attachmentAction == null) {
        break missingId;
      }

      id = R.id.attachment_action_divider;
      View attachmentActionDivider = ViewBindings.findChildViewById(rootView, id);
      if (attachmentActionDivider == null) {
        break missingId;
      }

      id = R.id.attachment_name;
      TextView attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      // The root is cast after the lookups, so a root that is not a ConstraintLayout fails here
      // with ClassCastException even when all three children are present.
      return new ItemCalendarDetailAttachmentBinding((ConstraintLayout) rootView, attachmentAction,
          attachmentActionDivider, attachmentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
