/*
 * Binds the front face of a message preview row, whose root is a MailInfoPreviewView rather than a
 * plain layout. It exposes two indicator images, the body preview and draft texts, and a sender
 * text of type MaximumWrapContentTextView. inflate produces the view and passes it to bind. bind
 * resolves the five ids in a fixed order and either returns the full binding or throws naming the
 * first missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.MailInfoPreviewView;
import com.zalvono.dsmail.widget.MaximumWrapContentTextView;

public final class ItemMessagePreviewFrontBinding implements ViewBinding {
  @NonNull
  private final MailInfoPreviewView rootView;

  @NonNull
  public final ImageView ivNonShare;

  @NonNull
  public final ImageView ivUnreadIndicator;

  @NonNull
  public final TextView tvBodyPreview;

  @NonNull
  public final TextView tvDraft;

  @NonNull
  public final MaximumWrapContentTextView tvFrom;

  private ItemMessagePreviewFrontBinding(@NonNull MailInfoPreviewView rootView,
      @NonNull ImageView ivNonShare, @NonNull ImageView ivUnreadIndicator,
      @NonNull TextView tvBodyPreview, @NonNull TextView tvDraft,
      @NonNull MaximumWrapContentTextView tvFrom) {
    this.rootView = rootView;
    this.ivNonShare = ivNonShare;
    this.ivUnreadIndicator = ivUnreadIndicator;
    this.tvBodyPreview = tvBodyPreview;
    this.tvDraft = tvDraft;
    this.tvFrom = tvFrom;
  }

  /**
   * Returns the MailInfoPreviewView root itself, so callers get the custom type without casting.
   */
  @Override
  @NonNull
  public MailInfoPreviewView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessagePreviewFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessagePreviewFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message_preview_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessagePreviewFrontBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; when the block exits early, it holds the id of the view
    // that came back null.
    int id;
    missingId: {
      id = R.id.iv_non_share;
      ImageView ivNonShare = rootView.findViewById(id);
      if (ivNonShare == null) {
        break missingId;
      }

      id = R.id.iv_unread_indicator;
      ImageView ivUnreadIndicator = rootView.findViewById(id);
      if (ivUnreadIndicator == null) {
        break missingId;
      }

      id = R.id.tv_body_preview;
      TextView tvBodyPreview = rootView.findViewById(id);
      if (tvBodyPreview == null) {
        break missingId;
      }

      id = R.id.tv_draft;
      TextView tvDraft = rootView.findViewById(id);
      if (tvDraft == null) {
        break missingId;
      }

      id = R.id.tv_from;
      // The declared type casts the lookup to MaximumWrapContentTextView, so a plain TextView at
      // tv_from fails with a ClassCastException instead of reaching the null check.
      MaximumWrapContentTextView tvFrom = rootView.findViewById(id);
      if (tvFrom == null) {
        break missingId;
      }

      // The root must be a MailInfoPreviewView for this cast to succeed.
      return new ItemMessagePreviewFrontBinding((MailInfoPreviewView) rootView, ivNonShare,
          ivUnreadIndicator, tvBodyPreview, tvDraft, tvFrom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
