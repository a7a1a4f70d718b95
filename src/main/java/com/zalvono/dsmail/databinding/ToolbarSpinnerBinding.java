/*
 * Binds the toolbar spinner layout: a LinearLayout root containing one ReSelectableSpinner. Both
 * inflate overloads end in bind. bind finds the spinner by id, then casts the root. A missing
 * spinner makes bind throw NullPointerException naming the id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;

public final class ToolbarSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ReSelectableSpinner spinner;

  private ToolbarSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull ReSelectableSpinner spinner) {
    this.rootView = rootView;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand so bind sees the LinearLayout root; attachToParent
    // true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.toolbar_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSpinnerBinding bind(@NonNull View rootView) {
    // Holds the id of the view being searched so the error path can name it.
    int id;
    // With only one child, the labelled block still sends a missing spinner to the error path
    // below instead of constructing the binding.
    missingId: {
      id = R.id.spinner;
      // The generic lookup is cast to ReSelectableSpinner at this assignment; a view with this id
      // of another type throws ClassCastException.
      ReSelectableSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the spinner is found.
      return new ToolbarSpinnerBinding((LinearLayout) rootView, spinner);
    }
    // Reached only when the spinner lookup returned null; reports its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
