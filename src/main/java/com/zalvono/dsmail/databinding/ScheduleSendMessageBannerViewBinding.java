/*
 * Binds the scheduled-send banner's action button, indicator icon, information container and
 * description text, inflating the banner layout into a supplied parent. inflate attaches the
 * layout's views to parent and then binds against parent, so parent serves as the root. bind looks
 * up the four views in declaration order and throws on the first missing one, naming it by
 * resource name. Otherwise it returns a holder whose fields are final.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ScheduleSendMessageBannerViewBinding implements ViewBinding {
  /**
   * When created through inflate, this is the same object as the parent given to it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView ivIndicator;

  /**
   * A ConstraintLayout found under the root by ID, not the root itself.
   */
  @NonNull
  public final ConstraintLayout layoutInformation;

  @NonNull
  public final TextView tvDescription;

  private ScheduleSendMessageBannerViewBinding(@NonNull View rootView,
      @NonNull TextView actionButton, @NonNull ImageView ivIndicator,
      @NonNull ConstraintLayout layoutInformation, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.ivIndicator = ivIndicator;
    this.layoutInformation = layoutInformation;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleSendMessageBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent must not be null, because it receives the inflated views and is also the root passed
    // to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the inflated views are attached to it directly; the return value is
    // unused.
    inflater.inflate(R.layout.schedule_send_message_banner_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ScheduleSendMessageBannerViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is action_button, iv_indicator, layout_information, tv_description. id always
    // holds the ID last tried, which is the missing one when a break exits the block; with only
    // tv_description absent, the message names tv_description.
    missingId: {
      id = R.id.action_button;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.iv_indicator;
      ImageView ivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicator == null) {
        break missingId;
      }

      id = R.id.layout_information;
      ConstraintLayout layoutInformation = ViewBindings.findChildViewById(rootView, id);
      if (layoutInformation == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      return new ScheduleSendMessageBannerViewBinding(rootView, actionButton, ivIndicator,
          layoutInformation, tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
