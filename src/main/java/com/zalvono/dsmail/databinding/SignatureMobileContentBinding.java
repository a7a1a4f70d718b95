/*
 * Wraps the signature_mobile_content layout, whose root is a LinearLayout, and holds a typed
 * reference to its single TextView so callers need no repeated lookups. Both inflate overloads
 * lead into bind, which searches the inflated tree for that view and either builds the binding or
 * throws with the name of the missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SignatureMobileContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mobileSignature;

  private SignatureMobileContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mobileSignature) {
    this.rootView = rootView;
    this.mobileSignature = mobileSignature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureMobileContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureMobileContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view itself, while a non-null parent
    // still supplies the layout params. Attachment happens only in the next step, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.signature_mobile_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureMobileContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mobile_signature;
      TextView mobileSignature = ViewBindings.findChildViewById(rootView, id);
      if (mobileSignature == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new SignatureMobileContentBinding((LinearLayout) rootView, mobileSignature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
