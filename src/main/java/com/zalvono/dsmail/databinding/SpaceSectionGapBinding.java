/*
 * Wraps the section-gap layout, whose root is a Space with no children, so the binding holds only
 * that root. inflate creates the view and adds it to parent if asked; bind then checks it for null
 * and casts it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class SpaceSectionGapBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private SpaceSectionGapBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static SpaceSectionGapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpaceSectionGapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind gets the Space itself; with attachToParent
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.space_section_gap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpaceSectionGapBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the cast below and be stored, breaking getRoot's
    // non-null contract.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Space fails this cast with ClassCastException.
    return new SpaceSectionGapBinding((Space) rootView);
  }
}
