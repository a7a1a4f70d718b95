/*
 * Wraps the inflated event-edit screen in one object whose final fields hold each child view the
 * screen needs, so callers reach views through fields instead of repeated id lookups. Control runs
 * inflate, then bind, then the private constructor. inflate builds the tree from
 * R.layout.fragment_calendar_event_edit. bind looks up all 32 required children beneath the root
 * and either passes them all to the constructor or throws. getRoot hands back the top
 * ConstraintLayout. An instance holds only these references, which never change after
 * construction.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.calendar.ItemSettingView;
import com.zalvono.sylib.widget.SyAutoCompleteTextView;
import com.zalvono.sylib.widget.SyEditText;

/**
 * Final with a private constructor, so bind is the only way to get an instance and every instance
 * has passed the full lookup.
 */
public final class FragmentCalendarEventEditBinding implements ViewBinding {
  /**
   * Private and reached through getRoot. Its ConstraintLayout type comes from the cast in bind, so
   * a layout whose top element is another type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItemSettingView alldayDescription;

  /**
   * Dividers are held as plain View, so callers get only generic View operations on them, such as
   * visibility.
   */
  @NonNull
  public final View alldayDivider;

  /**
   * The four date and time controls are bound as TextView. Code that needs a narrower type must
   * change the declared type here, in the constructor and in bind together.
   */
  @NonNull
  public final TextView btnEndDate;

  @NonNull
  public final TextView btnEndTime;

  @NonNull
  public final TextView btnStartDate;

  @NonNull
  public final TextView btnStartTime;

  @NonNull
  public final View calendarDivider;

  @NonNull
  public final ItemSettingView calendarSetting;

  @NonNull
  public final SwitchMaterial cbAllDay;

  @NonNull
  public final View endDateTimeDivider;

  @NonNull
  public final SyEditText etDescription;

  @NonNull
  public final SyEditText etLocation;

  /**
   * Declared with a different type from etDescription and etLocation, so code handling the three
   * text inputs alike cannot assume one class for all of them.
   */
  @NonNull
  public final SyAutoCompleteTextView etSummary;

  @NonNull
  public final View eventColorDivider;

  @NonNull
  public final ItemSettingView eventColorSetting;

  @NonNull
  public final ImageView ivDescription;

  @NonNull
  public final View locationDivider;

  @NonNull
  public final View notifyDivider;

  @NonNull
  public final ItemSettingView notifySetting;

  @NonNull
  public final View participantDivider;

  @NonNull
  public final ItemSettingView participantSetting;

  /**
   * Despite its name this is a RelativeLayout container, not a ProgressBar. Hiding or showing it
   * applies to everything it holds.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final View repeatDivider;

  @NonNull
  public final View repeatEndDivider;

  @NonNull
  public final ItemSettingView repeatEndSetting;

  @NonNull
  public final ItemSettingView repeatSetting;

  @NonNull
  public final View startDateTimeDivider;

  @NonNull
  public final View summaryDivider;

  @NonNull
  public final ItemSettingView timeZoneSetting;

  @NonNull
  public final View timezoneDivider;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSummary;

  /**
   * Takes every view positionally, and many parameters share the type View, TextView or
   * ItemSettingView. Swapping two of them still compiles, so keep this order in step with the call
   * in bind.
   */
  private FragmentCalendarEventEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemSettingView alldayDescription, @NonNull View alldayDivider,
      @NonNull TextView btnEndDate, @NonNull TextView btnEndTime, @NonNull TextView btnStartDate,
      @NonNull TextView btnStartTime, @NonNull View calendarDivider,
      @NonNull ItemSettingView calendarSetting, @NonNull SwitchMaterial cbAllDay,
      @NonNull View endDateTimeDivider, @NonNull SyEditText etDescription,
      @NonNull SyEditText etLocation, @NonNull SyAutoCompleteTextView etSummary,
      @NonNull View eventColorDivider, @NonNull ItemSettingView eventColorSetting,
      @NonNull ImageView ivDescription, @NonNull View locationDivider,
      @NonNull View notifyDivider, @NonNull ItemSettingView notifySetting,
      @NonNull View participantDivider, @NonNull ItemSettingView participantSetting,
      @NonNull RelativeLayout progressBar, @NonNull View repeatDivider,
      @NonNull View repeatEndDivider, @NonNull ItemSettingView repeatEndSetting,
      @NonNull ItemSettingView repeatSetting, @NonNull View startDateTimeDivider,
      @NonNull View summaryDivider, @NonNull ItemSettingView timeZoneSetting,
      @NonNull View timezoneDivider, @NonNull Toolbar toolbar, @NonNull TextView tvSummary) {
    // Only stores references and does no checking. Non-null values are guaranteed because bind
    // reaches this constructor only after every lookup succeeded.
    this.rootView = rootView;
    this.alldayDescription = alldayDescription;
    this.alldayDivider = alldayDivider;
    this.btnEndDate = btnEndDate;
    this.btnEndTime = btnEndTime;
    this.btnStartDate = btnStartDate;
    this.btnStartTime = btnStartTime;
    this.calendarDivider = calendarDivider;
    this.calendarSetting = calendarSetting;
    this.cbAllDay = cbAllDay;
    this.endDateTimeDivider = endDateTimeDivider;
    this.etDescription = etDescription;
    this.etLocation = etLocation;
    this.etSummary = etSummary;
    this.eventColorDivider = eventColorDivider;
    this.eventColorSetting = eventColorSetting;
    this.ivDescription = ivDescription;
    this.locationDivider = locationDivider;
    this.notifyDivider = notifyDivider;
    this.notifySetting = notifySetting;
    this.participantDivider = participantDivider;
    this.participantSetting = participantSetting;
    this.progressBar = progressBar;
    this.repeatDivider = repeatDivider;
    this.repeatEndDivider = repeatEndDivider;
    this.repeatEndSetting = repeatEndSetting;
    this.repeatSetting = repeatSetting;
    this.startDateTimeDivider = startDateTimeDivider;
    this.summaryDivider = summaryDivider;
    this.timeZoneSetting = timeZoneSetting;
    this.timezoneDivider = timezoneDivider;
    this.toolbar = toolbar;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, so attaching or removing it acts on the
    // inflated tree itself.
    return rootView;
  }

  @NonNull
  public static FragmentCalendarEventEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes produce no layout params, and the caller
    // must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarEventEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. A non-null parent still builds layout
    // params from the root's layout_ attributes. With true, inflate would return the parent rather
    // than the root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_calendar_event_edit, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run after addView, so when attaching, the root is already inside parent before
    // any required view is checked.
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarEventEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every step sets id before searching, so at any break id names the view just looked for. The
    // checks run in a fixed order, and only the first absent view is ever reported.
    missingId: {
      id = R.id.allday_description;
      // findChildViewById is generic and takes its type from this local variable. A view of
      // another class under this id therefore fails with ClassCastException at the assignment, not
      // with the missing-view error.
      ItemSettingView alldayDescription = ViewBindings.findChildViewById(rootView, id);
      if (alldayDescription == null) {
        break missingId;
      }

      // Example: if allday_description is found but allday_divider is not, the break here leaves
      // id equal to R.id.allday_divider, and the exception names that resource.
      id = R.id.allday_divider;
      View alldayDivider = ViewBindings.findChildViewById(rootView, id);
      if (alldayDivider == null) {
        break missingId;
      }

      id = R.id.btn_end_date;
      TextView btnEndDate = ViewBindings.findChildViewById(rootView, id);
      if (btnEndDate == null) {
        break missingId;
      }

      id = R.id.btn_end_time;
      TextView btnEndTime = ViewBindings.findChildViewById(rootView, id);
      if (btnEndTime == null) {
        break missingId;
      }

      id = R.id.btn_start_date;
      TextView btnStartDate = ViewBindings.findChildViewById(rootView, id);
      if (btnStartDate == null) {
        break missingId;
      }

      id = R.id.btn_start_time;
      TextView btnStartTime = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTime == null) {
        break missingId;
      }

      id = R.id.calendar_divider;
      View calendarDivider = ViewBindings.findChildViewById(rootView, id);
      if (calendarDivider == null) {
        break missingId;
      }

      id = R.id.calendar_setting;
      ItemSettingView calendarSetting = ViewBindings.findChildViewById(rootView, id);
      if (calendarSetting == null) {
        break missingId;
      }

      id = R.id.cb_all_day;
      SwitchMaterial cbAllDay = ViewBindings.findChildViewById(rootView, id);
      if (cbAllDay == null) {
        break missingId;
      }

      id = R.id.end_date_time_divider;
      View endDateTimeDivider = ViewBindings.findChildViewById(rootView, id);
      if (endDateTimeDivider == null) {
        break missingId;
      }

      id = R.id.et_description;
      SyEditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_location;
      SyEditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.et_summary;
      SyAutoCompleteTextView etSummary = ViewBindings.findChildViewById(rootView, id);
      if (etSummary == null) {
        break missingId;
      }

      id = R.id.event_color_divider;
      View eventColorDivider = ViewBindings.findChildViewById(rootView, id);
      if (eventColorDivider == null) {
        break missingId;
      }

      id = R.id.event_color_setting;
      ItemSettingView eventColorSetting = ViewBindings.findChildViewById(rootView, id);
      if (eventColorSetting == null) {
        break missingId;
      }

      id = R.id.iv_description;
      ImageView ivDescription = ViewBindings.findChildViewById(rootView, id);
      if (ivDescription == null) {
        break missingId;
      }

      id = R.id.location_divider;
      View locationDivider = ViewBindings.findChildViewById(rootView, id);
      if (locationDivider == null) {
        break missingId;
      }

      id = R.id.notify_divider;
      View notifyDivider = ViewBindings.findChildViewById(rootView, id);
      if (notifyDivider == null) {
        break missingId;
      }

      id = R.id.notify_setting;
      ItemSettingView notifySetting = ViewBindings.findChildViewById(rootView, id);
      if (notifySetting == null) {
        break missingId;
      }

      id = R.id.participant_divider;
      View participantDivider = ViewBindings.findChildViewById(rootView, id);
      if (participantDivider == null) {
        break missingId;
      }

      id = R.id.participant_setting;
      ItemSettingView participantSetting = ViewBindings.findChildViewById(rootView, id);
      if (participantSetting == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.repeat_divider;
      View repeatDivider = ViewBindings.findChildViewById(rootView, id);
      if (repeatDivider == null) {
        break missingId;
      }

      id = R.id.repeat_end_divider;
      View repeatEndDivider = ViewBindings.findChildViewById(rootView, id);
      if (repeatEndDivider == null) {
        break missingId;
      }

      id = R.id.repeat_end_setting;
      ItemSettingView repeatEndSetting = ViewBindings.findChildViewById(rootView, id);
      if (repeatEndSetting == null) {
        break missingId;
      }

      id = R.id.repeat_setting;
      ItemSettingView repeatSetting = ViewBindings.findChildViewById(rootView, id);
      if (repeatSetting == null) {
        break missingId;
      }

      id = R.id.start_date_time_divider;
      View startDateTimeDivider = ViewBindings.findChildViewById(rootView, id);
      if (startDateTimeDivider == null) {
        break missingId;
      }

      id = R.id.summary_divider;
      View summaryDivider = ViewBindings.findChildViewById(rootView, id);
      if (summaryDivider == null) {
        break missingId;
      }

      id = R.id.time_zone_setting;
      ItemSettingView timeZoneSetting = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSetting == null) {
        break missingId;
      }

      id = R.id.timezone_divider;
      View timezoneDivider = ViewBindings.findChildViewById(rootView, id);
      if (timezoneDivider == null) {
        break missingId;
      }

      // R.id.toolbar is the same constant the other screen bindings use. It resolves to this
      // screen's toolbar because the search is limited to views beneath rootView.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A root of another type fails here with
      // ClassCastException, after the lookups have passed. The argument order must match the
      // constructor parameter by parameter.
      return new FragmentCalendarEventEditBinding((ConstraintLayout) rootView, alldayDescription,
          alldayDivider, btnEndDate, btnEndTime, btnStartDate, btnStartTime, calendarDivider,
          calendarSetting, cbAllDay, endDateTimeDivider, etDescription, etLocation, etSummary,
          eventColorDivider, eventColorSetting, ivDescription, locationDivider, notifyDivider,
          notifySetting, participantDivider, participantSetting, progressBar, repeatDivider,
          repeatEndDivider, repeatEndSetting, repeatSetting, startDateTimeDivider, summaryDivider,
          timeZoneSetting, timezoneDivider, toolbar, tvSummary);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that wants to recover must catch that type. No
    // partly filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
