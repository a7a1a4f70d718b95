/*
 * Binds message_content_action, a layout whose only view is an AppCompatTextView root, so the
 * binding just wraps and returns that view.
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

public final class MessageContentActionBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private MessageContentActionBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageContentActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageContentActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_content_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageContentActionBinding bind(@NonNull View rootView) {
    // There are no child IDs to check, so the only failure guarded here is a null root. It is
    // reported with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException for a root that is not an AppCompatTextView.
    // MessageContentActionsLayoutBinding passes include roots here, so they must have that type
    // too.
    return new MessageContentActionBinding((AppCompatTextView) rootView);
  }
}
