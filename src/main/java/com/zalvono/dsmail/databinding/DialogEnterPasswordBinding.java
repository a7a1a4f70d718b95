/*
 * Wraps the dialog_enter_password layout and exposes its single SyEditText, so dialog code can
 * reach it without its own findViewById calls. The inflate overloads create the view tree and
 * delegate to bind, which does the lookup and builds the instance.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class DialogEnterPasswordBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final SyEditText syetPassword;

  private DialogEnterPasswordBinding(@NonNull TextInputLayout rootView,
      @NonNull SyEditText syetPassword) {
    this.rootView = rootView;
    this.syetPassword = syetPassword;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; when attachToParent is true the
    // parent must not be null, since the next step calls addView on it.
    View root = inflater.inflate(R.layout.dialog_enter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.syet_password;
      SyEditText syetPassword = ViewBindings.findChildViewById(rootView, id);
      if (syetPassword == null) {
        break missingId;
      }

      return new DialogEnterPasswordBinding((TextInputLayout) rootView, syetPassword);
    }
    // With only one lookup, reaching here means syet_password was not found below rootView, and
    // the thrown NullPointerException carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
