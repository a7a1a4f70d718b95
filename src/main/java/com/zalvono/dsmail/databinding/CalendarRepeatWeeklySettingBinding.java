/*
 * Wraps the inflated weekly-repeat settings layout, exposing seven image views and seven text
 * views numbered 1 to 7 plus a title text. Both inflate overloads end in bind, which resolves each
 * child by id and builds the binding only once all fifteen are found. The numbered image and text
 * views are separate fields; the binding pairs them only by their matching suffixes and keeps no
 * state of its own beyond the references.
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

public final class CalendarRepeatWeeklySettingBinding implements ViewBinding {
  /**
   * Top of the layout, returned by getRoot; bind requires the view it receives to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkDay1;

  @NonNull
  public final ImageView checkDay2;

  @NonNull
  public final ImageView checkDay3;

  @NonNull
  public final ImageView checkDay4;

  @NonNull
  public final ImageView checkDay5;

  @NonNull
  public final ImageView checkDay6;

  @NonNull
  public final ImageView checkDay7;

  @NonNull
  public final TextView day1;

  @NonNull
  public final TextView day2;

  @NonNull
  public final TextView day3;

  @NonNull
  public final TextView day4;

  @NonNull
  public final TextView day5;

  @NonNull
  public final TextView day6;

  @NonNull
  public final TextView day7;

  @NonNull
  public final TextView weeklyRepeatOptionTitle;

  /**
   * Private so instances only come from bind, which passes the views in parameter order; swapping
   * two arguments of the same type would still compile but attach the wrong view to a field.
   */
  private CalendarRepeatWeeklySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkDay1, @NonNull ImageView checkDay2, @NonNull ImageView checkDay3,
      @NonNull ImageView checkDay4, @NonNull ImageView checkDay5, @NonNull ImageView checkDay6,
      @NonNull ImageView checkDay7, @NonNull TextView day1, @NonNull TextView day2,
      @NonNull TextView day3, @NonNull TextView day4, @NonNull TextView day5, @NonNull TextView day6,
      @NonNull TextView day7, @NonNull TextView weeklyRepeatOptionTitle) {
    this.rootView = rootView;
    this.checkDay1 = checkDay1;
    this.checkDay2 = checkDay2;
    this.checkDay3 = checkDay3;
    this.checkDay4 = checkDay4;
    this.checkDay5 = checkDay5;
    this.checkDay6 = checkDay6;
    this.checkDay7 = checkDay7;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.day7 = day7;
    this.weeklyRepeatOptionTitle = weeklyRepeatOptionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarRepeatWeeklySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarRepeatWeeklySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the explicit addView below, so this call returns the inflated
    // root itself and bind runs on that root rather than on the parent.
    View root = inflater.inflate(R.layout.calendar_repeat_weekly_setting, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarRepeatWeeklySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // Lookups run in field order: the seven check views, then the seven day labels, then the
    // title, and the first null stops the search. For example, if both check_day3 and day5 were
    // absent, the exception would name check_day3 because it is looked up first.
    missingId: {
      id = R.id.check_day1;
      ImageView checkDay1 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay1 == null) {
        break missingId;
      }

      id = R.id.check_day2;
      ImageView checkDay2 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay2 == null) {
        break missingId;
      }

      id = R.id.check_day3;
      ImageView checkDay3 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay3 == null) {
        break missingId;
      }

      id = R.id.check_day4;
      ImageView checkDay4 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay4 == null) {
        break missingId;
      }

      id = R.id.check_day5;
      ImageView checkDay5 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay5 == null) {
        break missingId;
      }

      id = R.id.check_day6;
      ImageView checkDay6 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay6 == null) {
        break missingId;
      }

      id = R.id.check_day7;
      ImageView checkDay7 = ViewBindings.findChildViewById(rootView, id);
      if (checkDay7 == null) {
        break missingId;
      }

      id = R.id.day1;
      TextView day1 = ViewBindings.findChildViewById(rootView, id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day2;
      TextView day2 = ViewBindings.findChildViewById(rootView, id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.day3;
      TextView day3 = ViewBindings.findChildViewById(rootView, id);
      if (day3 == null) {
        break missingId;
      }

      id = R.id.day4;
      TextView day4 = ViewBindings.findChildViewById(rootView, id);
      if (day4 == null) {
        break missingId;
      }

      id = R.id.day5;
      TextView day5 = ViewBindings.findChildViewById(rootView, id);
      if (day5 == null) {
        break missingId;
      }

      id = R.id.day6;
      TextView day6 = ViewBindings.findChildViewById(rootView, id);
      if (day6 == null) {
        break missingId;
      }

      id = R.id.day7;
      TextView day7 = ViewBindings.findChildViewById(rootView, id);
      if (day7 == null) {
        break missingId;
      }

      id = R.id.weekly_repeat_option_title;
      TextView weeklyRepeatOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (weeklyRepeatOptionTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new CalendarRepeatWeeklySettingBinding((ConstraintLayout) rootView, checkDay1,
          checkDay2, checkDay3, checkDay4, checkDay5, checkDay6, checkDay7, day1, day2, day3, day4,
          day5, day6, day7, weeklyRepeatOptionTitle);
    }
    // Turns the last id tried into its resource name so the message identifies the layout entry
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
