/*
 * Wraps the single TextView of item_share_account. The inflate overloads create the view, add it
 * to a parent only when asked, and pass it to bind. bind only checks for null and casts.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

/**
 * Binds item_share_account, a layout that is a single TextView (the share account's name), so
 * rootView and tvItemTitle are always that same view.
 */
public final class ItemShareAccountBinding implements ViewBinding {

  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvItemTitle;

  private ItemShareAccountBinding(@NonNull TextView rootView, @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShareAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the inflated view gets its layout params from it, while
    // attaching is left to the check below. If attachToParent is true and parent is null, addView
    // throws.
    View root = inflater.inflate(R.layout.item_share_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareAccountBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is made, so a root that is not a TextView throws ClassCastException here.
    TextView tvItemTitle = (TextView) rootView;

    return new ItemShareAccountBinding((TextView) rootView, tvItemTitle);
  }
}
