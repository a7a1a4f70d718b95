/*
 * Wraps the settings toolbar layout, whose single view is a Toolbar. bind assigns that same object
 * to both the root and the public toolbar field. inflate creates the view, attaches it to parent
 * when asked, and passes it to bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ToolbarSettingsBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * The same object as rootView, so changes through either reference affect one Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  private ToolbarSettingsBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually so bind receives the Toolbar; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSettingsBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass both casts and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the toolbar, so no child lookup happens and no missing-id error can occur; a
    // non-Toolbar root throws ClassCastException.
    Toolbar toolbar = (Toolbar) rootView;

    return new ToolbarSettingsBinding((Toolbar) rootView, toolbar);
  }
}
