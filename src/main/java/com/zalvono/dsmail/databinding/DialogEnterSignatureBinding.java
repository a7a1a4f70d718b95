/*
 * Gives typed access to the SyEditText in the dialog_enter_signature layout, whose root is a
 * TextInputLayout. inflate builds the view tree from the layout and forwards the root to bind.
 * bind may also be called directly on a view inflated elsewhere. In both cases it checks that
 * syet_signature exists before creating the binding.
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

public final class DialogEnterSignatureBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final SyEditText syetSignature;

  private DialogEnterSignatureBinding(@NonNull TextInputLayout rootView,
      @NonNull SyEditText syetSignature) {
    this.rootView = rootView;
    this.syetSignature = syetSignature;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for detached inflation: the returned root has no parent and no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_enter_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterSignatureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.syet_signature;
      SyEditText syetSignature = ViewBindings.findChildViewById(rootView, id);
      if (syetSignature == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the view passed to bind is not a TextInputLayout.
      return new DialogEnterSignatureBinding((TextInputLayout) rootView, syetSignature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
