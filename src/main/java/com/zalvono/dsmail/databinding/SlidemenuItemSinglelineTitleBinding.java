/*
 * Inflates or wraps the single-line slide menu item layout and exposes its views as final fields.
 * Both inflate overloads end in bind. bind casts the root to LinearLayout and looks up the title
 * TextView by id. If that TextView is absent, it throws NullPointerException naming the missing
 * resource.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SlidemenuItemSinglelineTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView tvItemTitle;

  private SlidemenuItemSinglelineTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemLayout, @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemSinglelineTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied to the root and the view is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemSinglelineTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params are used; attaching happens by hand below, so
    // bind always gets the inflated root rather than the parent. With attachToParent true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.slidemenu_item_singleline_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemSinglelineTitleBinding bind(@NonNull View rootView) {
    // The root is itself the itemLayout field, so itemLayout and getRoot() are the same object. A
    // root of any other type fails this cast with ClassCastException.
    LinearLayout itemLayout = (LinearLayout) rootView;

    TextView tvItemTitle = ViewBindings.findChildViewById(rootView, R.id.tv_item_title);
    if (tvItemTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.tv_item_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SlidemenuItemSinglelineTitleBinding((LinearLayout) rootView, itemLayout,
        tvItemTitle);
  }
}
