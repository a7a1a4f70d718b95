/*
 * Binds the slide menu section header: a RelativeLayout root holding expand and refresh image
 * views, a MaterialProgressBar and a title TextView. The inflate overloads create the view and
 * pass it to bind. bind resolves each child by id and builds the holder with every field non-null,
 * or throws. Callers reach the children through the public final fields, which are set once in the
 * private constructor.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class SlidemenuSectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivExpand;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final MaterialProgressBar progress;

  @NonNull
  public final TextView tvSectionTitle;

  private SlidemenuSectionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView ivExpand, @NonNull AppCompatImageView ivRefresh,
      @NonNull MaterialProgressBar progress, @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.ivExpand = ivExpand;
    this.ivRefresh = ivRefresh;
    this.progress = progress;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then adds the view by hand, so bind receives this layout's root and not
    // the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.slidemenu_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuSectionBinding bind(@NonNull View rootView) {
    // Records which child is being looked up, so that after a failed lookup it still holds the id
    // to report.
    int id;
    // Each lookup breaks out of this labelled block on the first null, so later children are never
    // searched; reaching the return inside means all four were found. For example, if iv_refresh
    // is missing, id is R.id.iv_refresh after the break, and the message names that resource.
    missingId: {
      id = R.id.iv_expand;
      AppCompatImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      AppCompatImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.progress;
      MaterialProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all children are found, so a missing child
      // is reported before a wrong root type.
      return new SlidemenuSectionBinding((RelativeLayout) rootView, ivExpand, ivRefresh, progress,
          tvSectionTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
