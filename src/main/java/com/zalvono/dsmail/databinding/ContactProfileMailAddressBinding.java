/*
 * Binds the contact_profile_mail_address layout, whose root is a single TextView exposed as
 * tvMail. bind performs no child lookup: after a null check it casts the given view and stores it
 * in both fields, so rootView and tvMail are the same object.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ContactProfileMailAddressBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvMail;

  private ContactProfileMailAddressBinding(@NonNull TextView rootView, @NonNull TextView tvMail) {
    this.rootView = rootView;
    this.tvMail = tvMail;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactProfileMailAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactProfileMailAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_profile_mail_address, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactProfileMailAddressBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here, before any binding is created.
    TextView tvMail = (TextView) rootView;

    return new ContactProfileMailAddressBinding((TextView) rootView, tvMail);
  }
}
