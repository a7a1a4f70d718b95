/*
 * Binds the item_indent_folder layout: a LinearLayout root holding a check icon, subtitle and
 * title texts, a Space used for indenting and a ViewStub for an icon. inflate builds the layout
 * and hands its root to bind, which can also wrap a root that was already inflated. bind looks up
 * the five children in field order and throws a NullPointerException naming the first id it cannot
 * find, so a returned binding always has every field set.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemIndentFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvItemSubtitle;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final Space vIndent;

  @NonNull
  public final ViewStub viewStubIcon;

  private ItemIndentFolderBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull TextView tvItemSubtitle, @NonNull TextView tvItemTitle, @NonNull Space vIndent,
      @NonNull ViewStub viewStubIcon) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
    this.vIndent = vIndent;
    this.viewStubIcon = viewStubIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIndentFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller must attach the detached root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIndentFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attaching is done only by the explicit addView.
    View root = inflater.inflate(R.layout.item_indent_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIndentFolderBinding bind(@NonNull View rootView) {
    // id holds the first child that could not be found, for the error message.
    int id;
    // Worked case: if iv_check and tv_item_subtitle are found but tv_item_title is absent, the
    // block exits with id equal to R.id.tv_item_title, and the indent and stub lookups are
    // skipped.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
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

      id = R.id.v_indent;
      // A mismatch between the Space type and the layout shows up as a ClassCastException, not as
      // a missing-view error.
      Space vIndent = ViewBindings.findChildViewById(rootView, id);
      if (vIndent == null) {
        break missingId;
      }

      id = R.id.view_stub_icon;
      // The ViewStub is stored as found; once it is inflated, ViewStub takes itself out of the
      // hierarchy, so this field then points to a view that is no longer attached.
      ViewStub viewStubIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewStubIcon == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must be a LinearLayout.
      return new ItemIndentFolderBinding((LinearLayout) rootView, ivCheck, tvItemSubtitle,
          tvItemTitle, vIndent, viewStubIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
