/*
 * Gives typed access to the fragment_host_mail layout: a LinearLayout root plus an AppBarLayout, a
 * Guideline and an ImageView, each looked up by id in bind. Both inflate overloads end in bind,
 * which throws rather than return a binding with a missing view, so every public field of a
 * returned instance is non-null.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.dsmail.R;

public final class FragmentHostMailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * The Guideline is required like the visible views; a layout without guideline_left fails in
   * bind even though the other two views exist.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final ImageView ivWarning;

  /**
   * Only bind calls this, after all three lookups succeeded, so no null checks are repeated here.
   */
  private FragmentHostMailBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull Guideline guidelineLeft,
      @NonNull ImageView ivWarning) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.guidelineLeft = guidelineLeft;
    this.ivWarning = ivWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostMailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is unattached and has no container layout params until the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent controls only the explicit addView below; a true flag with a null parent
    // fails with a NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_host_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostMailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      ImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentHostMailBinding((LinearLayout) rootView, appBarLayout, guidelineLeft,
          ivWarning);
    }
    // When app_bar_layout is the first absent id, the break leaves id at R.id.app_bar_layout, so
    // the exception names that id and the later two are not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
