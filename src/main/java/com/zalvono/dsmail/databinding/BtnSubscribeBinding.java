/*
 * Binds layout btn_subscribe, whose root is itself the single AppCompatTextView. No child lookup
 * is needed, so bind only checks for null and casts.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class BtnSubscribeBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * Same object as rootView, because the layout root is itself the button.
   */
  @NonNull
  public final AppCompatTextView btnSubscribe;

  private BtnSubscribeBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView btnSubscribe) {
    this.rootView = rootView;
    this.btnSubscribe = btnSubscribe;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BtnSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtnSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.btn_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtnSubscribeBinding bind(@NonNull View rootView) {
    // This check is needed because no id lookup happens here. A null root would otherwise pass the
    // cast and produce a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    AppCompatTextView btnSubscribe = (AppCompatTextView) rootView;

    return new BtnSubscribeBinding((AppCompatTextView) rootView, btnSubscribe);
  }
}
