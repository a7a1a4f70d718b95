/*
 * Binds the edit_date_event layout, a LinearLayout root with the following views. These are a
 * title SyEditText and an all-day checkbox, plus start and end date and time AppCompatTextViews,
 * each paired with an AppCompatImageView. There are also two field-label text views, a calendar
 * text view, a save-to-destination LinearLayout and an AppCompatSpinner. inflate produces the root
 * and hands it to bind. bind resolves fifteen child views one by one and builds the binding only
 * when every one is found. Callers then work with the form through the public final fields, which
 * are not reassigned after construction.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class EditDateEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbDateEventAllDay;

  @NonNull
  public final AppCompatTextView etDateEventEndDate;

  @NonNull
  public final AppCompatTextView etDateEventEndTime;

  @NonNull
  public final AppCompatTextView etDateEventStartDate;

  @NonNull
  public final AppCompatTextView etDateEventStartTime;

  @NonNull
  public final SyEditText etDateEventTitle;

  @NonNull
  public final AppCompatImageView ivEndDate;

  @NonNull
  public final AppCompatImageView ivEndTime;

  @NonNull
  public final AppCompatImageView ivStartDate;

  @NonNull
  public final AppCompatImageView ivStartTime;

  @NonNull
  public final LinearLayout layoutSaveToDestination;

  @NonNull
  public final AppCompatSpinner spinnerSaveToDestination;

  @NonNull
  public final AppCompatTextView tvCalendar;

  @NonNull
  public final AppCompatTextView tvDateEventFieldEndDate;

  @NonNull
  public final AppCompatTextView tvDateEventFieldStartDate;

  /**
   * Receives the views in the same order bind resolves them; the constructor only stores them, so
   * every non-null check must already have happened in bind.
   */
  private EditDateEventBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox cbDateEventAllDay, @NonNull AppCompatTextView etDateEventEndDate,
      @NonNull AppCompatTextView etDateEventEndTime,
      @NonNull AppCompatTextView etDateEventStartDate,
      @NonNull AppCompatTextView etDateEventStartTime, @NonNull SyEditText etDateEventTitle,
      @NonNull AppCompatImageView ivEndDate, @NonNull AppCompatImageView ivEndTime,
      @NonNull AppCompatImageView ivStartDate, @NonNull AppCompatImageView ivStartTime,
      @NonNull LinearLayout layoutSaveToDestination,
      @NonNull AppCompatSpinner spinnerSaveToDestination, @NonNull AppCompatTextView tvCalendar,
      @NonNull AppCompatTextView tvDateEventFieldEndDate,
      @NonNull AppCompatTextView tvDateEventFieldStartDate) {
    this.rootView = rootView;
    this.cbDateEventAllDay = cbDateEventAllDay;
    this.etDateEventEndDate = etDateEventEndDate;
    this.etDateEventEndTime = etDateEventEndTime;
    this.etDateEventStartDate = etDateEventStartDate;
    this.etDateEventStartTime = etDateEventStartTime;
    this.etDateEventTitle = etDateEventTitle;
    this.ivEndDate = ivEndDate;
    this.ivEndTime = ivEndTime;
    this.ivStartDate = ivStartDate;
    this.ivStartTime = ivStartTime;
    this.layoutSaveToDestination = layoutSaveToDestination;
    this.spinnerSaveToDestination = spinnerSaveToDestination;
    this.tvCalendar = tvCalendar;
    this.tvDateEventFieldEndDate = tvDateEventFieldEndDate;
    this.tvDateEventFieldStartDate = tvDateEventFieldStartDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditDateEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditDateEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only contributes layout params; attaching, when requested,
    // is a separate addView call that needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_date_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditDateEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in a fixed order, starting with the all-day checkbox, and the first absent id
      // stops the search. So a layout missing several views reports only the earliest in this
      // sequence: if both tv_calendar and iv_end_date were absent, the error would name
      // iv_end_date, because it is checked before tv_calendar.
      id = R.id.cb_date_event__all_day;
      AppCompatCheckBox cbDateEventAllDay = ViewBindings.findChildViewById(rootView, id);
      if (cbDateEventAllDay == null) {
        break missingId;
      }

      id = R.id.et_date_event__end_date;
      AppCompatTextView etDateEventEndDate = ViewBindings.findChildViewById(rootView, id);
      if (etDateEventEndDate == null) {
        break missingId;
      }

      id = R.id.et_date_event__end_time;
      AppCompatTextView etDateEventEndTime = ViewBindings.findChildViewById(rootView, id);
      if (etDateEventEndTime == null) {
        break missingId;
      }

      id = R.id.et_date_event__start_date;
      AppCompatTextView etDateEventStartDate = ViewBindings.findChildViewById(rootView, id);
      if (etDateEventStartDate == null) {
        break missingId;
      }

      id = R.id.et_date_event__start_time;
      AppCompatTextView etDateEventStartTime = ViewBindings.findChildViewById(rootView, id);
      if (etDateEventStartTime == null) {
        break missingId;
      }

      id = R.id.et_date_event__title;
      // The title is the only SyEditText here; if the view with this id had another type, the
      // generic assignment would fail with a ClassCastException rather than the missing-id error.
      SyEditText etDateEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (etDateEventTitle == null) {
        break missingId;
      }

      id = R.id.iv_end_date;
      AppCompatImageView ivEndDate = ViewBindings.findChildViewById(rootView, id);
      if (ivEndDate == null) {
        break missingId;
      }

      id = R.id.iv_end_time;
      AppCompatImageView ivEndTime = ViewBindings.findChildViewById(rootView, id);
      if (ivEndTime == null) {
        break missingId;
      }

      id = R.id.iv_start_date;
      AppCompatImageView ivStartDate = ViewBindings.findChildViewById(rootView, id);
      if (ivStartDate == null) {
        break missingId;
      }

      id = R.id.iv_start_time;
      AppCompatImageView ivStartTime = ViewBindings.findChildViewById(rootView, id);
      if (ivStartTime == null) {
        break missingId;
      }

      id = R.id.layout__save_to_destination;
      LinearLayout layoutSaveToDestination = ViewBindings.findChildViewById(rootView, id);
      if (layoutSaveToDestination == null) {
        break missingId;
      }

      id = R.id.spinner__save_to_destination;
      // This class sets no adapter or selection on the spinner; it only keeps the reference for
      // whoever holds the binding.
      AppCompatSpinner spinnerSaveToDestination = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSaveToDestination == null) {
        break missingId;
      }

      id = R.id.tv_calendar;
      AppCompatTextView tvCalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendar == null) {
        break missingId;
      }

      id = R.id.tv_date_event_field_end_date;
      AppCompatTextView tvDateEventFieldEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDateEventFieldEndDate == null) {
        break missingId;
      }

      id = R.id.tv_date_event_field_start_date;
      AppCompatTextView tvDateEventFieldStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDateEventFieldStartDate == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null; the root cast throws a
      // ClassCastException if the bound view is not a LinearLayout.
      return new EditDateEventBinding((LinearLayout) rootView, cbDateEventAllDay, etDateEventEndDate,
          etDateEventEndTime, etDateEventStartDate, etDateEventStartTime, etDateEventTitle,
          ivEndDate, ivEndTime, ivStartDate, ivStartTime, layoutSaveToDestination,
          spinnerSaveToDestination, tvCalendar, tvDateEventFieldEndDate, tvDateEventFieldStartDate);
    }
    // id holds the id of the failed lookup, because each id assignment happens before its
    // findChildViewById call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
