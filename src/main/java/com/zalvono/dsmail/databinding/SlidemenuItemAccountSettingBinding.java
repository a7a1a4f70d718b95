/*
 * Wraps the slidemenu_item_account_setting layout: a LinearLayout row with a Fresco
 * SimpleDraweeView icon, two further ImageViews, and a title and subtitle TextView. The inflate
 * overloads inflate the row and pass it to bind. bind finds the five children in a fixed order and
 * builds the binding only when all are present; otherwise it throws a NullPointerException naming
 * the first missing id. Afterwards the children are reached through the public final fields with
 * no further lookups.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsmail.R;

public final class SlidemenuItemAccountSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAccountUnread;

  /**
   * A Fresco SimpleDraweeView rather than a plain ImageView, so image loading for the icon goes
   * through Fresco's drawee pipeline.
   */
  @NonNull
  public final SimpleDraweeView ivIcon;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final TextView tvItemSubtitle;

  @NonNull
  public final TextView tvItemTitle;

  private SlidemenuItemAccountSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAccountUnread, @NonNull SimpleDraweeView ivIcon,
      @NonNull ImageView ivStatus, @NonNull TextView tvItemSubtitle,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.ivAccountUnread = ivAccountUnread;
    this.ivIcon = ivIcon;
    this.ivStatus = ivStatus;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, letting parent only supply layout params. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.slidemenu_item_account_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemAccountSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field declaration order and the first null ends the scan. Only one missing
      // id is ever reported, even if several are absent.
      id = R.id.iv_account_unread;
      ImageView ivAccountUnread = ViewBindings.findChildViewById(rootView, id);
      if (ivAccountUnread == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      SimpleDraweeView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.tv_item_subtitle;
      TextView tvItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // All five children were found at this point; the cast requires the root to be a
      // LinearLayout.
      return new SlidemenuItemAccountSettingBinding((LinearLayout) rootView, ivAccountUnread, ivIcon,
          ivStatus, tvItemSubtitle, tvItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
