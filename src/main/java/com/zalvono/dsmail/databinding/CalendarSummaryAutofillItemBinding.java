/*
 * Binds the calendar summary autofill item layout, a ConstraintLayout holding two text views for a
 * calendar name and a summary. Each inflate overload ends in bind, which finds both children by id
 * and constructs the binding only when both are present; otherwise it throws, naming the first
 * missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class CalendarSummaryAutofillItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView calendarName;

  @NonNull
  public final TextView summary;

  private CalendarSummaryAutofillItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calendarName, @NonNull TextView summary) {
    this.rootView = rootView;
    this.calendarName = calendarName;
    this.summary = summary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarSummaryAutofillItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarSummaryAutofillItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately so the returned
    // root is always the item itself.
    View root = inflater.inflate(R.layout.calendar_summary_autofill_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarSummaryAutofillItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // calendar_name is checked before summary, so when both are missing the message names
    // calendar_name.
    missingId: {
      id = R.id.calendar_name;
      TextView calendarName = ViewBindings.findChildViewById(rootView, id);
      if (calendarName == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new CalendarSummaryAutofillItemBinding((ConstraintLayout) rootView, calendarName,
          summary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
