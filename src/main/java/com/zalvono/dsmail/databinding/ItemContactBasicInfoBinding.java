/*
 * Binds item_contact_basic_info, whose whole layout is a single SyEditText, so the root and
 * etContactField are the same object. bind does no child lookup: it checks for null and casts.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class ItemContactBasicInfoBinding implements ViewBinding {
  @NonNull
  private final SyEditText rootView;

  @NonNull
  public final SyEditText etContactField;

  private ItemContactBasicInfoBinding(@NonNull SyEditText rootView,
      @NonNull SyEditText etContactField) {
    this.rootView = rootView;
    this.etContactField = etContactField;
  }

  @Override
  @NonNull
  public SyEditText getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBasicInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBasicInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_contact_basic_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike bindings that search for children, this one has no lookup that could report a missing
   * id. The only failures are a null root or a root of the wrong class.
   */
  @NonNull
  public static ItemContactBasicInfoBinding bind(@NonNull View rootView) {
    // Explicit null check, so a null root fails with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than SyEditText fails here with ClassCastException.
    SyEditText etContactField = (SyEditText) rootView;

    return new ItemContactBasicInfoBinding((SyEditText) rootView, etContactField);
  }
}
