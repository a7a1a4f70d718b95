/*
 * Wraps the dialog_toolbar layout, whose root is itself the Toolbar, so getRoot and the toolbar
 * field return the same object. bind does no child lookups: it only checks for null and casts.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class DialogToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private DialogToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is decided after inflation; with attachToParent true, a null parent makes the
    // addView call below throw.
    View root = inflater.inflate(R.layout.dialog_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogToolbarBinding bind(@NonNull View rootView) {
    // There is no resource lookup that could fail on a null root, so this check is the only null
    // guard, and its message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root view is the toolbar itself.
    Toolbar toolbar = (Toolbar) rootView;
    // Throws a ClassCastException if rootView is not a Toolbar.
    return new DialogToolbarBinding((Toolbar) rootView, toolbar);
  }
}
