/*
 * Wraps the root of the section_none layout, which has no bound children; getRoot returns it as a
 * plain View. The inflate overloads create it unattached and optionally add it to a parent. bind
 * only guards against null before storing it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class SectionNoneBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SectionNoneBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionNoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionNoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; a non-null parent is required only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.section_none, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionNoneBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a message naming it, so getRoot never returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SectionNoneBinding(rootView);
  }
}
