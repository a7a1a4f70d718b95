/*
 * Wraps the slidemenu_item_indent_folder layout: a ConstraintLayout row with title, subtitle and
 * count TextViews, an expand ImageView, a Space named vIndent and a ViewStub for the icon. Both
 * inflate overloads pass the row to bind. bind takes the root itself as itemLayout, then looks up
 * six children, throwing a NullPointerException naming the first missing id. The icon is not bound
 * as a view of its own; callers reach it through viewStubIcon.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SlidemenuItemIndentFolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root; bind fills it from the cast root rather than by id.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final TextView tvItemSubtitle;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final Space vIndent;

  /**
   * A ViewStub stays in the tree only until it is inflated, and then its layout replaces it. This
   * field keeps pointing at the stub, so the inflated icon must be taken from the return value of
   * ViewStub.inflate or looked up separately.
   */
  @NonNull
  public final ViewStub viewStubIcon;

  private SlidemenuItemIndentFolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView ivExpand,
      @NonNull TextView tvItemCount, @NonNull TextView tvItemSubtitle,
      @NonNull TextView tvItemTitle, @NonNull Space vIndent, @NonNull ViewStub viewStubIcon) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.ivExpand = ivExpand;
    this.tvItemCount = tvItemCount;
    this.tvItemSubtitle = tvItemSubtitle;
    this.tvItemTitle = tvItemTitle;
    this.vIndent = vIndent;
    this.viewStubIcon = viewStubIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemIndentFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemIndentFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that parent only supplies layout params. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.slidemenu_item_indent_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemIndentFolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Taken from the root instead of searched for, because findChildViewById looks only below
      // rootView. A root that is not a ConstraintLayout fails this cast before any lookup.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.iv_expand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.tv_item_count;
      TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCount == null) {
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
      Space vIndent = ViewBindings.findChildViewById(rootView, id);
      if (vIndent == null) {
        break missingId;
      }

      id = R.id.view_stub_icon;
      ViewStub viewStubIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewStubIcon == null) {
        break missingId;
      }

      // itemLayout and the first argument are the same view, and all six looked-up children exist
      // at this point.
      return new SlidemenuItemIndentFolderBinding((ConstraintLayout) rootView, itemLayout, ivExpand,
          tvItemCount, tvItemSubtitle, tvItemTitle, vIndent, viewStubIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
