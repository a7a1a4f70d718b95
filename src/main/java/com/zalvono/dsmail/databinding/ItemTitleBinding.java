/*
 * Binds item_title, whose root is a single TextView exposed both by getRoot() and as
 * sectionWithoutDivider. inflate routes through bind, which rejects a null root and otherwise only
 * casts it.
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

public final class ItemTitleBinding implements ViewBinding {

  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView sectionWithoutDivider;

  private ItemTitleBinding(@NonNull TextView rootView, @NonNull TextView sectionWithoutDivider) {
    this.rootView = rootView;
    this.sectionWithoutDivider = sectionWithoutDivider;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params because attachToRoot is false;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // One object, two names: a root of any class other than TextView throws ClassCastException
    // here.
    TextView sectionWithoutDivider = (TextView) rootView;

    return new ItemTitleBinding((TextView) rootView, sectionWithoutDivider);
  }
}
