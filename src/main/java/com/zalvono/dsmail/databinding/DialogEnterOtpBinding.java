/*
 * Binds the dialog_enter_otp layout, a TextInputLayout root holding an SyEditText and a
 * trust_device CheckBox. Callers either use an inflate overload or hand an already inflated view
 * to bind, and both routes end in bind. bind resolves the two children in the order they are
 * declared. It then either builds the binding or throws with the name of the first id it could not
 * find.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class DialogEnterOtpBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final SyEditText otp;

  @NonNull
  public final CheckBox trustDevice;

  private DialogEnterOtpBinding(@NonNull TextInputLayout rootView, @NonNull SyEditText otp,
      @NonNull CheckBox trustDevice) {
    this.rootView = rootView;
    this.otp = otp;
    this.trustDevice = trustDevice;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_enter_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterOtpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.otp;
      SyEditText otp = ViewBindings.findChildViewById(rootView, id);
      if (otp == null) {
        break missingId;
      }

      id = R.id.trust_device;
      CheckBox trustDevice = ViewBindings.findChildViewById(rootView, id);
      if (trustDevice == null) {
        break missingId;
      }

      // The cast assumes the layout root is a TextInputLayout; any other root type fails here with
      // a ClassCastException, even after both lookups succeeded.
      return new DialogEnterOtpBinding((TextInputLayout) rootView, otp, trustDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
