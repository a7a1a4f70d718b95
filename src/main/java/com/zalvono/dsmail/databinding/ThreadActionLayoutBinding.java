/*
 * Wraps the thread action layout, whose root is an ActionMenuView with no child views looked up by
 * ID. The same ActionMenuView object is returned by getRoot and exposed as threadActionLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ThreadActionLayoutBinding implements ViewBinding {
  @NonNull
  private final ActionMenuView rootView;

  @NonNull
  public final ActionMenuView threadActionLayout;

  private ThreadActionLayoutBinding(@NonNull ActionMenuView rootView,
      @NonNull ActionMenuView threadActionLayout) {
    this.rootView = rootView;
    this.threadActionLayout = threadActionLayout;
  }

  @Override
  @NonNull
  public ActionMenuView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreadActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreadActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.thread_action_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreadActionLayoutBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly, because the @NonNull annotation is not checked at run
    // time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ActionMenuView fails here with ClassCastException.
    ActionMenuView threadActionLayout = (ActionMenuView) rootView;

    return new ThreadActionLayoutBinding((ActionMenuView) rootView, threadActionLayout);
  }
}
