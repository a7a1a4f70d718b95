/*
 * Binds the mail_content_header layout and exposes its six child views, among them a nested
 * actions layout and a schedule-send banner, under a ConstraintLayout root. Both inflate paths
 * create a detached view, optionally attach it, then call bind. bind resolves every child by id
 * and throws on the first absent one; the constructor only stores what bind found.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.ScheduleSendBannerView;

public final class MailContentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so any widget carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView messageContentActionDecrypt;

  @NonNull
  public final AppCompatTextView messageContentActionVerify;

  /**
   * Found by lookup like the others and not the root. Lookups reach any descendant of the root's
   * children, so views nested inside this layout still resolve.
   */
  @NonNull
  public final ConstraintLayout messageContentActionsLayout;

  @NonNull
  public final AppCompatTextView messageContentLoadRemoteImages;

  @NonNull
  public final ScheduleSendBannerView scheduleSendBanner;

  private MailContentHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatTextView messageContentActionDecrypt,
      @NonNull AppCompatTextView messageContentActionVerify,
      @NonNull ConstraintLayout messageContentActionsLayout,
      @NonNull AppCompatTextView messageContentLoadRemoteImages,
      @NonNull ScheduleSendBannerView scheduleSendBanner) {
    this.rootView = rootView;
    this.divider = divider;
    this.messageContentActionDecrypt = messageContentActionDecrypt;
    this.messageContentActionVerify = messageContentActionVerify;
    this.messageContentActionsLayout = messageContentActionsLayout;
    this.messageContentLoadRemoteImages = messageContentLoadRemoteImages;
    this.scheduleSendBanner = scheduleSendBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailContentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailContentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout parameters only. Attaching happens next through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_content_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailContentHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // Each lookup first stores its id, so when one returns null the break leaves id naming exactly
    // that view. Lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.message_content_action_decrypt;
      AppCompatTextView messageContentActionDecrypt = ViewBindings.findChildViewById(rootView, id);
      if (messageContentActionDecrypt == null) {
        break missingId;
      }

      id = R.id.message_content_action_verify;
      AppCompatTextView messageContentActionVerify = ViewBindings.findChildViewById(rootView, id);
      if (messageContentActionVerify == null) {
        break missingId;
      }

      id = R.id.message_content_actions_layout;
      ConstraintLayout messageContentActionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageContentActionsLayout == null) {
        break missingId;
      }

      id = R.id.message_content_load_remote_images;
      AppCompatTextView messageContentLoadRemoteImages = ViewBindings.findChildViewById(rootView, id);
      if (messageContentLoadRemoteImages == null) {
        break missingId;
      }

      // The lookup's generic return type assigns straight to the custom widget type, so a view
      // with this id of another type fails with ClassCastException.
      id = R.id.schedule_send_banner;
      ScheduleSendBannerView scheduleSendBanner = ViewBindings.findChildViewById(rootView, id);
      if (scheduleSendBanner == null) {
        break missingId;
      }

      return new MailContentHeaderBinding((ConstraintLayout) rootView, divider,
          messageContentActionDecrypt, messageContentActionVerify, messageContentActionsLayout,
          messageContentLoadRemoteImages, scheduleSendBanner);
    }
    // getResourceName converts the numeric id to its package:type/entry name so the error shows
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
