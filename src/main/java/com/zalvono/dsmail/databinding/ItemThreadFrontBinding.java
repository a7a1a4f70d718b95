/*
 * Binds item_thread_front, which ItemThreadBinding also binds for its front child. inflate hands
 * the inflated root to bind, which resolves eleven required children in a fixed order. Each lookup
 * overwrites id, so the first null ends the search and is reported by resource name. Only when all
 * eleven are found is the root cast and the binding built.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.ArrivalTimeTextView;
import com.zalvono.dsmail.widget.nameicon.NameIconView;
import com.zalvono.sylib.labellist.LabelListView;

public final class ItemThreadFrontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NameIconView cvName;

  @NonNull
  public final AppCompatImageView ivExtraIndicator;

  @NonNull
  public final AppCompatImageView ivRepliedStatus;

  @NonNull
  public final ImageView ivStarred;

  @NonNull
  public final ImageView ivUnreadIndicator;

  /**
   * A Barrier is a ConstraintLayout helper that positions constrained views from the edges of the
   * views it references and is not drawn itself.
   */
  @NonNull
  public final Barrier leftBarrier;

  @NonNull
  public final LabelListView ltvLabel;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  @NonNull
  public final TextView tvBodyPreview;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvSummary;

  private ItemThreadFrontBinding(@NonNull ConstraintLayout rootView, @NonNull NameIconView cvName,
      @NonNull AppCompatImageView ivExtraIndicator,
      @NonNull AppCompatImageView ivRepliedStatus, @NonNull ImageView ivStarred,
      @NonNull ImageView ivUnreadIndicator, @NonNull Barrier leftBarrier,
      @NonNull LabelListView ltvLabel, @NonNull ArrivalTimeTextView tvArrivalTime,
      @NonNull TextView tvBodyPreview, @NonNull TextView tvSubject, @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.cvName = cvName;
    this.ivExtraIndicator = ivExtraIndicator;
    this.ivRepliedStatus = ivRepliedStatus;
    this.ivStarred = ivStarred;
    this.ivUnreadIndicator = ivUnreadIndicator;
    this.leftBarrier = leftBarrier;
    this.ltvLabel = ltvLabel;
    this.tvArrivalTime = tvArrivalTime;
    this.tvBodyPreview = tvBodyPreview;
    this.tvSubject = tvSubject;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThreadFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThreadFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater only borrows parent's layout params; the attach step
    // below runs only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_thread_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThreadFrontBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cv_name;
      // findChildViewById is generic, so the declared type of this variable decides the cast; a
      // view with this ID but of another type throws ClassCastException instead of giving null.
      NameIconView cvName = ViewBindings.findChildViewById(rootView, id);
      if (cvName == null) {
        break missingId;
      }

      id = R.id.iv_extra_indicator;
      AppCompatImageView ivExtraIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivExtraIndicator == null) {
        break missingId;
      }

      id = R.id.iv_replied_status;
      AppCompatImageView ivRepliedStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRepliedStatus == null) {
        break missingId;
      }

      id = R.id.iv_starred;
      ImageView ivStarred = ViewBindings.findChildViewById(rootView, id);
      if (ivStarred == null) {
        break missingId;
      }

      id = R.id.iv_unread_indicator;
      ImageView ivUnreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivUnreadIndicator == null) {
        break missingId;
      }

      // The barrier is required like any visible child, so removing it from the layout makes the
      // whole bind fail even though it only affects positioning.
      id = R.id.left_barrier;
      Barrier leftBarrier = ViewBindings.findChildViewById(rootView, id);
      if (leftBarrier == null) {
        break missingId;
      }

      id = R.id.ltv_label;
      LabelListView ltvLabel = ViewBindings.findChildViewById(rootView, id);
      if (ltvLabel == null) {
        break missingId;
      }

      id = R.id.tv_arrival_time;
      ArrivalTimeTextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_body_preview;
      TextView tvBodyPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyPreview == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded; a ViewGroup root of another
      // class passes all the checks and then throws ClassCastException.
      return new ItemThreadFrontBinding((ConstraintLayout) rootView, cvName, ivExtraIndicator,
          ivRepliedStatus, ivStarred, ivUnreadIndicator, leftBarrier, ltvLabel, tvArrivalTime,
          tvBodyPreview, tvSubject, tvSummary);
    }
    // getResourceName turns the numeric ID into its package:type/entry name; for example, if
    // tv_subject is absent the message ends with id/tv_subject and tv_summary is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
