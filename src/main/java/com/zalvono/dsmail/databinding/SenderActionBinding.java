/*
 * Binds the sender row's eight child views: attachment, more-action, non-share, replied-status,
 * reply-all and unread-indicator icons, a constraint Barrier, and the sender name text. The layout
 * is inflated straight into a caller's parent, which then serves as the root for bind. bind
 * resolves the children in declaration order, breaking out at the first absent one and throwing an
 * exception that names it. On success every field is non-null and final.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.StressMailFromTextView;

public final class SenderActionBinding implements ViewBinding {
  /**
   * When built through inflate, this is the parent given to it, and the layout's views live inside
   * it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView ivAttachment;

  @NonNull
  public final AppCompatImageView ivMoreAction;

  /**
   * ivNonShare and ivUnreadIndicator are typed as ImageView, while the other icons are
   * AppCompatImageView. The generic lookup casts to the declared type, so a view of an unrelated
   * type in the layout would fail with ClassCastException at assignment.
   */
  @NonNull
  public final ImageView ivNonShare;

  @NonNull
  public final AppCompatImageView ivRepliedStatus;

  @NonNull
  public final AppCompatImageView ivReplyAll;

  @NonNull
  public final ImageView ivUnreadIndicator;

  /**
   * A ConstraintLayout Barrier, a helper positioned from the views it references. bind requires it
   * like any visible child.
   */
  @NonNull
  public final Barrier senderActionBarrier;

  /**
   * The sender name uses the custom StressMailFromTextView type, so the layout must declare that
   * class for the lookup's cast to succeed.
   */
  @NonNull
  public final StressMailFromTextView tvFromName;

  private SenderActionBinding(@NonNull View rootView, @NonNull AppCompatImageView ivAttachment,
      @NonNull AppCompatImageView ivMoreAction, @NonNull ImageView ivNonShare,
      @NonNull AppCompatImageView ivRepliedStatus, @NonNull AppCompatImageView ivReplyAll,
      @NonNull ImageView ivUnreadIndicator, @NonNull Barrier senderActionBarrier,
      @NonNull StressMailFromTextView tvFromName) {
    this.rootView = rootView;
    this.ivAttachment = ivAttachment;
    this.ivMoreAction = ivMoreAction;
    this.ivNonShare = ivNonShare;
    this.ivRepliedStatus = ivRepliedStatus;
    this.ivReplyAll = ivReplyAll;
    this.ivUnreadIndicator = ivUnreadIndicator;
    this.senderActionBarrier = senderActionBarrier;
    this.tvFromName = tvFromName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SenderActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent must be non-null because the views are inflated into it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, inflate attaches the views to it; bind then searches parent, so the
    // return value is unused.
    inflater.inflate(R.layout.sender_action, parent);
    return bind(parent);
  }

  @NonNull
  public static SenderActionBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each of the eight lookups. If iv_reply_all is absent, the four earlier
    // lookups succeed and the message names iv_reply_all.
    missingId: {
      id = R.id.iv_attachment;
      AppCompatImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.iv_more_action;
      AppCompatImageView ivMoreAction = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreAction == null) {
        break missingId;
      }

      id = R.id.iv_non_share;
      ImageView ivNonShare = ViewBindings.findChildViewById(rootView, id);
      if (ivNonShare == null) {
        break missingId;
      }

      id = R.id.iv_replied_status;
      AppCompatImageView ivRepliedStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRepliedStatus == null) {
        break missingId;
      }

      id = R.id.iv_reply_all;
      AppCompatImageView ivReplyAll = ViewBindings.findChildViewById(rootView, id);
      if (ivReplyAll == null) {
        break missingId;
      }

      id = R.id.iv_unread_indicator;
      ImageView ivUnreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivUnreadIndicator == null) {
        break missingId;
      }

      id = R.id.sender_action_barrier;
      Barrier senderActionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (senderActionBarrier == null) {
        break missingId;
      }

      id = R.id.tv_from_name;
      StressMailFromTextView tvFromName = ViewBindings.findChildViewById(rootView, id);
      if (tvFromName == null) {
        break missingId;
      }

      return new SenderActionBinding(rootView, ivAttachment, ivMoreAction, ivNonShare,
          ivRepliedStatus, ivReplyAll, ivUnreadIndicator, senderActionBarrier, tvFromName);
    }
    // The exception carries the package:type/entry resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
