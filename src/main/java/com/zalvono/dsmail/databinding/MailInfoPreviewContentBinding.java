/*
 * Binds the ten child views of the mail_info_preview_content layout, which inflate adds straight
 * into a given parent. That parent becomes the root passed to bind. bind searches it for each
 * required ID in a fixed order and throws a NullPointerException naming the first one absent. The
 * views are two layout helpers, four image views and four text views, one of which is an
 * ArrivalTimeTextView.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.ArrivalTimeTextView;

public final class MailInfoPreviewContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * A Guideline draws nothing, yet bind still treats its absence as an error like any other
   * view's.
   */
  @NonNull
  public final Guideline guidelineTop;

  /**
   * Typed as AppCompatImageView, so the view found under this ID must be of that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivAttachment;

  @NonNull
  public final AppCompatImageView ivDelete;

  /**
   * The last two image views are typed as plain ImageView, so any ImageView subclass satisfies
   * them.
   */
  @NonNull
  public final ImageView ivNonShare;

  @NonNull
  public final ImageView ivUnreadIndicator;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  @NonNull
  public final TextView tvBodyPreview;

  @NonNull
  public final TextView tvDraft;

  @NonNull
  public final TextView tvFrom;

  private MailInfoPreviewContentBinding(@NonNull View rootView, @NonNull Barrier barrier,
      @NonNull Guideline guidelineTop, @NonNull AppCompatImageView ivAttachment,
      @NonNull AppCompatImageView ivDelete, @NonNull ImageView ivNonShare,
      @NonNull ImageView ivUnreadIndicator, @NonNull ArrivalTimeTextView tvArrivalTime,
      @NonNull TextView tvBodyPreview, @NonNull TextView tvDraft, @NonNull TextView tvFrom) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.guidelineTop = guidelineTop;
    this.ivAttachment = ivAttachment;
    this.ivDelete = ivDelete;
    this.ivNonShare = ivNonShare;
    this.ivUnreadIndicator = ivUnreadIndicator;
    this.tvArrivalTime = tvArrivalTime;
    this.tvBodyPreview = tvBodyPreview;
    this.tvDraft = tvDraft;
    this.tvFrom = tvFrom;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoPreviewContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails immediately with the message parent, before the inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null, this inflate attaches the layout's views to parent instead of
    // returning a detached tree.
    inflater.inflate(R.layout.mail_info_preview_content, parent);
    // parent, not the inflated result, is bound and becomes the root returned by getRoot.
    return bind(parent);
  }

  @NonNull
  public static MailInfoPreviewContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookups run from barrier to tv_from; id always holds the ID of the current lookup, so a
    // break reports exactly the first view not found.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.iv_attachment;
      AppCompatImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_non_share;
      ImageView ivNonShare = ViewBindings.findChildViewById(rootView, id);
      if (ivNonShare == null) {
        break missingId;
      }

      id = R.id.iv_unread_indicator;
      ImageView ivUnreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivUnreadIndicator == null) {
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

      id = R.id.tv_draft;
      TextView tvDraft = ViewBindings.findChildViewById(rootView, id);
      if (tvDraft == null) {
        break missingId;
      }

      id = R.id.tv_from;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view.
      return new MailInfoPreviewContentBinding(rootView, barrier, guidelineTop, ivAttachment,
          ivDelete, ivNonShare, ivUnreadIndicator, tvArrivalTime, tvBodyPreview, tvDraft, tvFrom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
