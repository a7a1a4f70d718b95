/*
 * Wraps the toolbar spinner dropdown row, a lone TextView. bind exposes it both as getRoot() and
 * as the text1 field. inflate creates it, attaches it when asked, and hands it to bind.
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

public final class ToolbarSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same TextView as rootView; the row has no children to look up.
   */
  @NonNull
  public final TextView text1;

  private ToolbarSpinnerDropdownItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand so bind receives the TextView; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // A null root would otherwise pass the casts below and end up in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text itself, so no id lookup is needed; a root that is not a TextView throws
    // ClassCastException.
    TextView text1 = (TextView) rootView;

    return new ToolbarSpinnerDropdownItemBinding((TextView) rootView, text1);
  }
}
