/*
 * Holds typed references to the fragment_signature_promote layout: a LinearLayout root and two
 * MaterialButtons, btn_setting and btn_cancel. Both inflate overloads end in bind, which resolves
 * the buttons in that order. It then either returns the filled holder or throws, naming the first
 * button it could not find.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalvono.dsmail.R;

public final class FragmentSignaturePromoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSetting;

  @NonNull
  public final MaterialButton btnCancel;

  private FragmentSignaturePromoteBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSetting, @NonNull MaterialButton btnCancel) {
    this.rootView = rootView;
    this.btnSetting = btnSetting;
    this.btnCancel = btnCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignaturePromoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignaturePromoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachToParent adds the view afterwards and then requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_signature_promote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignaturePromoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_setting;
      MaterialButton btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      // id is overwritten only after btn_setting was found, so a missing btn_cancel is the one the
      // exception names.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      return new FragmentSignaturePromoteBinding((LinearLayout) rootView, btnSetting, btnCancel);
    }
    // getResourceName turns the id into its package-qualified name for the message; this runs only
    // on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
