/*
 * Holds typed references to the fragment_personalize_toolbar views: a LinearLayout root, a Toolbar
 * and the rv_actions RecyclerView. Callers either inflate through one of the overloads or call
 * bind on an existing root. bind resolves each child once, so later code reads fields instead of
 * searching the view tree.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentPersonalizeToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView rvActions;

  private FragmentPersonalizeToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull RecyclerView rvActions) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.rvActions = rvActions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPersonalizeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPersonalizeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout's own root; when attachToParent is true
    // the root is added to the parent afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_personalize_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPersonalizeToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order and id is reassigned before each one, so a failure reports the
      // first missing view: with no toolbar, the error names toolbar even if rv_actions is also
      // absent.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rv_actions;
      RecyclerView rvActions = ViewBindings.findChildViewById(rootView, id);
      if (rvActions == null) {
        break missingId;
      }

      return new FragmentPersonalizeToolbarBinding((LinearLayout) rootView, toolbar, rvActions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
