/*
 * Connects the repeat-setting screen layout to typed, non-null view references. The caller can
 * inflate the layout through `inflate`, or wrap an existing view tree with `bind`. Either path
 * ends in `bind`, which looks up each required child by ID. It also wraps three included
 * sub-layouts in their own binding objects. The instance is built only when every lookup succeeds;
 * otherwise `bind` throws, naming the first ID it could not find. Callers then read the public
 * final fields directly and can get the top-level view from `getRoot`.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;

/**
 * All fields are final and set once in the private constructor, so a binding always reflects the
 * one view tree it was built from.
 */
public final class FragmentCalendarEditRepeatSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding, not a plain view: it wraps the included layout found under this ID and
   * exposes that layout's own children.
   */
  @NonNull
  public final CalendarRepeatEndSettingBinding calendarRepeatEndSetting;

  @NonNull
  public final CalendarRepeatMonthlySettingBinding calendarRepeatMonthlySetting;

  @NonNull
  public final CalendarRepeatWeeklySettingBinding calendarRepeatWeeklySetting;

  @NonNull
  public final TextView doneButton;

  /**
   * A ConstraintLayout Group sets the visibility of all the views it references at once, so hiding
   * it hides its members together.
   */
  @NonNull
  public final Group mainController;

  @NonNull
  public final TextView repeatDescription;

  @NonNull
  public final TextInputEditText repeatIntervalEditor;

  @NonNull
  public final TextInputLayout repeatIntervalEditorLayout;

  @NonNull
  public final TextView repeatIntervalTitle;

  @NonNull
  public final MaterialButton repeatTypeButton;

  @NonNull
  public final View settingDivider;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so `bind` is the only way to create an instance, and it calls this only after every
   * lookup returned a non-null view.
   */
  private FragmentCalendarEditRepeatSettingBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarRepeatEndSettingBinding calendarRepeatEndSetting,
      @NonNull CalendarRepeatMonthlySettingBinding calendarRepeatMonthlySetting,
      @NonNull CalendarRepeatWeeklySettingBinding calendarRepeatWeeklySetting,
      @NonNull TextView doneButton, @NonNull Group mainController,
      @NonNull TextView repeatDescription, @NonNull TextInputEditText repeatIntervalEditor,
      @NonNull TextInputLayout repeatIntervalEditorLayout, @NonNull TextView repeatIntervalTitle,
      @NonNull MaterialButton repeatTypeButton, @NonNull View settingDivider,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.calendarRepeatEndSetting = calendarRepeatEndSetting;
    this.calendarRepeatMonthlySetting = calendarRepeatMonthlySetting;
    this.calendarRepeatWeeklySetting = calendarRepeatWeeklySetting;
    this.doneButton = doneButton;
    this.mainController = mainController;
    this.repeatDescription = repeatDescription;
    this.repeatIntervalEditor = repeatIntervalEditor;
    this.repeatIntervalEditorLayout = repeatIntervalEditorLayout;
    this.repeatIntervalTitle = repeatIntervalTitle;
    this.repeatTypeButton = repeatTypeButton;
    this.settingDivider = settingDivider;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the same view passed to `bind`, cast to LinearLayout there.
    return rootView;
  }

  @NonNull
  public static FragmentCalendarEditRepeatSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached, and it gets no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarEditRepeatSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false, because inflating with true returns the parent
    // rather than the layout root. `bind` needs the root itself, so attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_calendar_edit_repeat_setting, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarEditRepeatSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in `id` before searching, so a break leaves `id` holding the first
    // missing one. For example, if the three included layouts are found but the done button is
    // not, `id` is R.id.done_button when control reaches the throw.
    missingId: {
      id = R.id.calendar_repeat_end_setting;
      // The search covers the descendants of rootView, not only its direct children.
      View calendarRepeatEndSetting = ViewBindings.findChildViewById(rootView, id);
      if (calendarRepeatEndSetting == null) {
        break missingId;
      }
      // The nested `bind` checks that included layout's own required children and can throw for
      // them before this method goes on.
      CalendarRepeatEndSettingBinding binding_calendarRepeatEndSetting = CalendarRepeatEndSettingBinding.bind(calendarRepeatEndSetting);

      id = R.id.calendar_repeat_monthly_setting;
      View calendarRepeatMonthlySetting = ViewBindings.findChildViewById(rootView, id);
      if (calendarRepeatMonthlySetting == null) {
        break missingId;
      }
      CalendarRepeatMonthlySettingBinding binding_calendarRepeatMonthlySetting = CalendarRepeatMonthlySettingBinding.bind(calendarRepeatMonthlySetting);

      id = R.id.calendar_repeat_weekly_setting;
      View calendarRepeatWeeklySetting = ViewBindings.findChildViewById(rootView, id);
      if (calendarRepeatWeeklySetting == null) {
        break missingId;
      }
      CalendarRepeatWeeklySettingBinding binding_calendarRepeatWeeklySetting = CalendarRepeatWeeklySettingBinding.bind(calendarRepeatWeeklySetting);

      id = R.id.done_button;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.main_controller;
      Group mainController = ViewBindings.findChildViewById(rootView, id);
      if (mainController == null) {
        break missingId;
      }

      id = R.id.repeat_description;
      TextView repeatDescription = ViewBindings.findChildViewById(rootView, id);
      if (repeatDescription == null) {
        break missingId;
      }

      id = R.id.repeat_interval_editor;
      TextInputEditText repeatIntervalEditor = ViewBindings.findChildViewById(rootView, id);
      if (repeatIntervalEditor == null) {
        break missingId;
      }

      id = R.id.repeat_interval_editor_layout;
      TextInputLayout repeatIntervalEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatIntervalEditorLayout == null) {
        break missingId;
      }

      id = R.id.repeat_interval_title;
      TextView repeatIntervalTitle = ViewBindings.findChildViewById(rootView, id);
      if (repeatIntervalTitle == null) {
        break missingId;
      }

      id = R.id.repeat_type_button;
      MaterialButton repeatTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatTypeButton == null) {
        break missingId;
      }

      id = R.id.setting_divider;
      View settingDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingDivider == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new FragmentCalendarEditRepeatSettingBinding((LinearLayout) rootView,
          binding_calendarRepeatEndSetting, binding_calendarRepeatMonthlySetting,
          binding_calendarRepeatWeeklySetting, doneButton, mainController, repeatDescription,
          repeatIntervalEditor, repeatIntervalEditorLayout, repeatIntervalTitle, repeatTypeButton,
          settingDivider, toolbar);
    }
    // `getResourceName` returns the full "package:type/entry" name, which is more readable in the
    // message than the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
