/*
 * Holds the root of a layout that has no bound child views, so the binding gives typed access only
 * to that root. inflate builds the layout unattached, adds it to parent if asked, and passes it to
 * bind. bind rejects null and wraps the view without any cast.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class SectionDividerOverLightBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SectionDividerOverLightBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionDividerOverLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionDividerOverLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so addView attaches the view only when attachToParent is true, and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.section_divider_over_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionDividerOverLightBinding bind(@NonNull View rootView) {
    // The explicit check turns a null argument into a NullPointerException naming rootView,
    // instead of storing null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SectionDividerOverLightBinding(rootView);
  }
}
