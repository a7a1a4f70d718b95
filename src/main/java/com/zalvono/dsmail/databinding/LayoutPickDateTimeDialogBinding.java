/*
 * Binds layout_pick_date_time_dialog, which holds six required children: a ConstraintLayout, an
 * ImageView and a TextView for the date, and the same three for the time. bind resolves the date
 * views first, then the time views, and builds the binding only when all six are found. Otherwise
 * it throws an exception with the name of the first missing ID.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class LayoutPickDateTimeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dateButton;

  @NonNull
  public final ImageView dateInfoButton;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ConstraintLayout timeButton;

  @NonNull
  public final ImageView timeInfoButton;

  @NonNull
  public final TextView timeTextView;

  private LayoutPickDateTimeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dateButton, @NonNull ImageView dateInfoButton,
      @NonNull TextView dateTextView, @NonNull ConstraintLayout timeButton,
      @NonNull ImageView timeInfoButton, @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.dateButton = dateButton;
    this.dateInfoButton = dateInfoButton;
    this.dateTextView = dateTextView;
    this.timeButton = timeButton;
    this.timeInfoButton = timeInfoButton;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPickDateTimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPickDateTimeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false uses parent only for layout params; attaching is the next,
    // optional step and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_pick_date_time_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPickDateTimeDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.date_button;
      // findChildViewById checks the root's children and their subtrees, so date_button can sit at
      // any depth below the root but cannot be the root.
      ConstraintLayout dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.date_info_button;
      ImageView dateInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (dateInfoButton == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      // The time lookups start only after all three date views are found, so a layout missing
      // views from both groups reports a date ID.
      id = R.id.time_button;
      ConstraintLayout timeButton = ViewBindings.findChildViewById(rootView, id);
      if (timeButton == null) {
        break missingId;
      }

      id = R.id.time_info_button;
      ImageView timeInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (timeInfoButton == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // The root cast runs last, after all six lookups, so a ViewGroup root of another class fails
      // here with ClassCastException.
      return new LayoutPickDateTimeDialogBinding((ConstraintLayout) rootView, dateButton,
          dateInfoButton, dateTextView, timeButton, timeInfoButton, timeTextView);
    }
    // getResourceName gives the full resource name; for example, a missing time_text_view yields a
    // message ending in id/time_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
