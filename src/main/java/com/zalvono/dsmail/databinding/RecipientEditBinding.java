/*
 * Wraps a layout whose root is itself a ZanyAutoCompleteTextView, so the binding has no child
 * fields and getRoot returns that typed view. inflate builds the view, optionally adds it to a
 * parent, and hands it to bind, which only null-checks and casts it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.recipient.ZanyAutoCompleteTextView;

public final class RecipientEditBinding implements ViewBinding {
  @NonNull
  private final ZanyAutoCompleteTextView rootView;

  private RecipientEditBinding(@NonNull ZanyAutoCompleteTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ZanyAutoCompleteTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipientEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipientEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent, when given, only supplies layout parameters. Attachment is
    // done by addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.recipient_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipientEditBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if rootView is any other view type.
    return new RecipientEditBinding((ZanyAutoCompleteTextView) rootView);
  }
}
