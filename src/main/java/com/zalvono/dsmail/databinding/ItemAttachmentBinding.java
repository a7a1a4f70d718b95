/*
 * Binds the item_attachment layout, giving typed access to eight child views of a ConstraintLayout
 * root: a FrameLayout, an AppCompatImageView, two ImageViews, a Fresco SimpleDraweeView, a
 * ProgressPieView and two TextViews. inflate builds the tree and hands it to bind. bind finds each
 * child by id in a fixed order, then either returns a binding with every field set or throws
 * naming the first id that was not found. The binding holds no state beyond these final
 * references, which are set once in the constructor.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.zalvono.dsmail.R;

public final class ItemAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flAttachmentDownloading;

  @NonNull
  public final AppCompatImageView ivAttachmentAction;

  @NonNull
  public final ImageView ivAttachmentActionIndicator;

  @NonNull
  public final ImageView ivAttachmentIcon;

  @NonNull
  public final SimpleDraweeView ivAttachmentPreview;

  @NonNull
  public final ProgressPieView ppvAttachmentProgress;

  @NonNull
  public final TextView tvAttachmentName;

  @NonNull
  public final TextView tvAttachmentSize;

  /**
   * Private, so only bind can call it, and only after all eight lookups have returned non-null
   * views.
   */
  private ItemAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flAttachmentDownloading,
      @NonNull AppCompatImageView ivAttachmentAction,
      @NonNull ImageView ivAttachmentActionIndicator, @NonNull ImageView ivAttachmentIcon,
      @NonNull SimpleDraweeView ivAttachmentPreview, @NonNull ProgressPieView ppvAttachmentProgress,
      @NonNull TextView tvAttachmentName, @NonNull TextView tvAttachmentSize) {
    this.rootView = rootView;
    this.flAttachmentDownloading = flAttachmentDownloading;
    this.ivAttachmentAction = ivAttachmentAction;
    this.ivAttachmentActionIndicator = ivAttachmentActionIndicator;
    this.ivAttachmentIcon = ivAttachmentIcon;
    this.ivAttachmentPreview = ivAttachmentPreview;
    this.ppvAttachmentProgress = ppvAttachmentProgress;
    this.tvAttachmentName = tvAttachmentName;
    this.tvAttachmentSize = tvAttachmentSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root's layout_
   * attributes are dropped until the caller supplies layout params.
   */
  @NonNull
  public static ItemAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach the view itself. Attaching with the inflater would
    // make it return the parent instead of the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.item_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is searched for among rootView's descendants, so only views below the root can
   * satisfy these ids.
   */
  @NonNull
  public static ItemAttachmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fl_attachment_downloading;
      FrameLayout flAttachmentDownloading = ViewBindings.findChildViewById(rootView, id);
      if (flAttachmentDownloading == null) {
        break missingId;
      }

      id = R.id.iv_attachment_action;
      AppCompatImageView ivAttachmentAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentAction == null) {
        break missingId;
      }

      id = R.id.iv_attachment_action_indicator;
      ImageView ivAttachmentActionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentActionIndicator == null) {
        break missingId;
      }

      id = R.id.iv_attachment_icon;
      ImageView ivAttachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentIcon == null) {
        break missingId;
      }

      id = R.id.iv_attachment_preview;
      // The declared type drives a cast of the found view. If the XML element with this id is
      // changed to another class, this line fails with ClassCastException.
      SimpleDraweeView ivAttachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentPreview == null) {
        break missingId;
      }

      id = R.id.ppv_attachment_progress;
      ProgressPieView ppvAttachmentProgress = ViewBindings.findChildViewById(rootView, id);
      if (ppvAttachmentProgress == null) {
        break missingId;
      }

      id = R.id.tv_attachment_name;
      TextView tvAttachmentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentName == null) {
        break missingId;
      }

      id = R.id.tv_attachment_size;
      TextView tvAttachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentSize == null) {
        break missingId;
      }

      // All eight children are known to be non-null here, so the cast of the root to
      // ConstraintLayout is the only step left that can fail.
      return new ItemAttachmentBinding((ConstraintLayout) rootView, flAttachmentDownloading,
          ivAttachmentAction, ivAttachmentActionIndicator, ivAttachmentIcon, ivAttachmentPreview,
          ppvAttachmentProgress, tvAttachmentName, tvAttachmentSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
