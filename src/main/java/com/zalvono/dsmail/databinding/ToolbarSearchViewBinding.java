/*
 * Wraps the toolbar search layout, whose root is a KeepExpandStateSearchView with no child fields.
 * It is reached only through getRoot. inflate creates the view and attaches it when asked. bind
 * rejects null and casts the root to that search view type.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.KeepExpandStateSearchView;

public final class ToolbarSearchViewBinding implements ViewBinding {
  @NonNull
  private final KeepExpandStateSearchView rootView;

  private ToolbarSearchViewBinding(@NonNull KeepExpandStateSearchView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public KeepExpandStateSearchView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches by hand so bind gets the search view itself rather than
    // parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSearchViewBinding bind(@NonNull View rootView) {
    // A null root would slip through the cast below, so it is rejected here first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a KeepExpandStateSearchView fails this cast with ClassCastException.
    return new ToolbarSearchViewBinding((KeepExpandStateSearchView) rootView);
  }
}
