/*
 * Binds the advanced-search options layout, whose root is a LinearLayout holding a reset button
 * and a toolbar. Both inflate overloads load the layout detached and then call bind on the loaded
 * root. Attaching to a parent is a separate, optional step. bind requires both views to exist and
 * the root to be a LinearLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAdvancedSearchOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionReset;

  @NonNull
  public final Toolbar toolbar;

  private FragmentAdvancedSearchOptionBinding(@NonNull LinearLayout rootView,
      @NonNull Button actionReset, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionReset = actionReset;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedSearchOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdvancedSearchOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches the root itself; parent only informs the
    // inflation. When attachToParent is true the root is added below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_advanced_search_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdvancedSearchOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_reset;
      Button actionReset = ViewBindings.findChildViewById(rootView, id);
      if (actionReset == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws ClassCastException
      // here.
      return new FragmentAdvancedSearchOptionBinding((LinearLayout) rootView, actionReset, toolbar);
    }
    // Names the first missing view, e.g. toolbar when only action_reset was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
