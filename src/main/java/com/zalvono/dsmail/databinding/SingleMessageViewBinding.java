/*
 * Wraps the single_message_view layout, whose root is itself a SingleMessageView. The binding
 * therefore has no child fields, and bind only checks the root for null and casts it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.SingleMessageView;

public final class SingleMessageViewBinding implements ViewBinding {
  @NonNull
  private final SingleMessageView rootView;

  private SingleMessageViewBinding(@NonNull SingleMessageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SingleMessageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleMessageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_message_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleMessageViewBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at runtime, so a Java caller can still pass null; the
    // explicit check turns that into a named NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new SingleMessageViewBinding((SingleMessageView) rootView);
  }
}
