/*
 * Wraps the inflated monthly-repeat settings layout and holds typed references to its radio group,
 * its two radio buttons, their description texts and a title. Callers either inflate a new tree
 * through one of the two inflate overloads or hand an existing tree to bind, and both paths end in
 * bind, which looks up each child by id. A binding is only constructed once all six children are
 * found; otherwise bind throws before any instance exists, so every public field on a returned
 * binding is non-null.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.zalvono.dsmail.R;

public final class CalendarRepeatMonthlySettingBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; bind casts whatever view it is given to
   * this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup monthRepeatRadioGroup;

  @NonNull
  public final TextView monthlyRepeatOptionTitle;

  @NonNull
  public final MaterialRadioButton sameDayOfMonth;

  @NonNull
  public final TextView sameDayOfMonthDescription;

  @NonNull
  public final MaterialRadioButton sameDayOfWeek;

  @NonNull
  public final TextView sameDayOfWeekDescription;

  private CalendarRepeatMonthlySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup monthRepeatRadioGroup, @NonNull TextView monthlyRepeatOptionTitle,
      @NonNull MaterialRadioButton sameDayOfMonth, @NonNull TextView sameDayOfMonthDescription,
      @NonNull MaterialRadioButton sameDayOfWeek, @NonNull TextView sameDayOfWeekDescription) {
    this.rootView = rootView;
    this.monthRepeatRadioGroup = monthRepeatRadioGroup;
    this.monthlyRepeatOptionTitle = monthlyRepeatOptionTitle;
    this.sameDayOfMonth = sameDayOfMonth;
    this.sameDayOfMonthDescription = sameDayOfMonthDescription;
    this.sameDayOfWeek = sameDayOfWeek;
    this.sameDayOfWeekDescription = sameDayOfWeekDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarRepeatMonthlySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's own
    // layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarRepeatMonthlySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the inflater can create matching layout
    // params for the root; attaching is done by hand below so the view returned here is the
    // layout's root, not the parent.
    View root = inflater.inflate(R.layout.calendar_repeat_monthly_setting, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarRepeatMonthlySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // A lookup that comes back null breaks out of this block, skipping the constructor call and
    // reaching the error path with id still holding the failed lookup.
    missingId: {
      id = R.id.month_repeat_radio_group;
      RadioGroup monthRepeatRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (monthRepeatRadioGroup == null) {
        break missingId;
      }

      id = R.id.monthly_repeat_option_title;
      TextView monthlyRepeatOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRepeatOptionTitle == null) {
        break missingId;
      }

      id = R.id.same_day_of_month;
      MaterialRadioButton sameDayOfMonth = ViewBindings.findChildViewById(rootView, id);
      if (sameDayOfMonth == null) {
        break missingId;
      }

      id = R.id.same_day_of_month_description;
      TextView sameDayOfMonthDescription = ViewBindings.findChildViewById(rootView, id);
      if (sameDayOfMonthDescription == null) {
        break missingId;
      }

      id = R.id.same_day_of_week;
      MaterialRadioButton sameDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (sameDayOfWeek == null) {
        break missingId;
      }

      id = R.id.same_day_of_week_description;
      TextView sameDayOfWeekDescription = ViewBindings.findChildViewById(rootView, id);
      if (sameDayOfWeekDescription == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException even when
      // every child was found.
      return new CalendarRepeatMonthlySettingBinding((ConstraintLayout) rootView,
          monthRepeatRadioGroup, monthlyRepeatOptionTitle, sameDayOfMonth,
          sameDayOfMonthDescription, sameDayOfWeek, sameDayOfWeekDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
