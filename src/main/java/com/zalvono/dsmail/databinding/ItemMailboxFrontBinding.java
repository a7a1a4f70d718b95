/*
 * Binds the front face of a mailbox row: a check mark, an icon, title and subtitle texts, and a
 * Space used as an indent, all under a LinearLayout root. It is used on its own through inflate,
 * or as the nested binding that ItemMailboxBinding creates from its item_layout child. bind checks
 * all five ids in a fixed order and builds the instance only when every one is found.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ItemMailboxFrontBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvItemSubtitle;

  @NonNull
  public final TextView tvItemTitle;

  /**
   * Because the field is typed as Space, the lookup result is cast to android.widget.Space. A
   * different view type at v_indent causes a ClassCastException at assignment rather than the
   * missing-id error.
   */
  @NonNull
  public final Space vIndent;

  private ItemMailboxFrontBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivIcon, @NonNull TextView tvItemSubtitle, @NonNull TextView tvItemTitle,
      @NonNull Space vIndent) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivIcon = ivIcon;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
    this.vIndent = vIndent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMailboxFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMailboxFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mailbox_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMailboxFrontBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block turns any null lookup into a jump to the shared throw below. For
    // instance, a layout missing only tv_item_title passes the first three checks and reports that
    // id.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = rootView.findViewById(id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_subtitle;
      TextView tvItemSubtitle = rootView.findViewById(id);
      if (tvItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = rootView.findViewById(id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.v_indent;
      Space vIndent = rootView.findViewById(id);
      if (vIndent == null) {
        break missingId;
      }

      return new ItemMailboxFrontBinding((LinearLayout) rootView, ivCheck, ivIcon, tvItemSubtitle,
          tvItemTitle, vIndent);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
