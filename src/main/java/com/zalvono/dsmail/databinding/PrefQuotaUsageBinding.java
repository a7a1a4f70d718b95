/*
 * Binds the pref_quota_usage layout, a ConstraintLayout holding a progress bar and a description
 * text. inflate builds the root detached, adds it to the parent when attachToParent is true, and
 * hands it to bind. bind requires both children to be present below the root. A missing child
 * throws a NullPointerException naming its resource id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#pref_quota_usage}
 */
public final class PrefQuotaUsageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar quotaUsageBar;

  @NonNull
  public final TextView txtDesc;

  private PrefQuotaUsageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar quotaUsageBar, @NonNull TextView txtDesc) {
    this.rootView = rootView;
    this.quotaUsageBar = quotaUsageBar;
    this.txtDesc = txtDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefQuotaUsageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefQuotaUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only; a null parent with attachToParent true makes
    // addView fail.
    View root = inflater.inflate(R.layout.pref_quota_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefQuotaUsageBinding bind(@NonNull View rootView) {
    // Views are looked up as quota_usage_bar, then txt_desc. id is set before each lookup, so the
    // error names the first missing one, e.g. "com.zalvono.dsmail:id/txt_desc".
    int id;
    missingId: {
      id = R.id.quota_usage_bar;
      // The assignment casts the found view, so a view with this id that is not a ProgressBar
      // throws ClassCastException instead of being reported missing.
      ProgressBar quotaUsageBar = ViewBindings.findChildViewById(rootView, id);
      if (quotaUsageBar == null) {
        break missingId;
      }

      id = R.id.txt_desc;
      TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null; a root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new PrefQuotaUsageBinding((ConstraintLayout) rootView, quotaUsageBar, txtDesc);
    }
    // The label jump lands here with id still on the failed lookup, and getResourceName converts
    // that int into its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
