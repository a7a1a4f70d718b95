/*
 * Wires an EditDateEventFragment to its layout: one checkbox's checked changes and six clickable
 * views are routed to the fragment's entry methods, and two resource strings are copied into
 * fragment fields. No view is stored in the fragment; the seven views are kept here only so that
 * unbind can detach their listeners. unbind throws on a second call and leaves the two string
 * fields as they were set.
 */
package com.zalvono.dsmail.fragments;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.china.R;

public final class EditDateEventFragment_ViewBinding implements Unbinder {
  private EditDateEventFragment target;

  private View allDayView;
  private View addView;
  private View cancelView;
  private View startDateView;
  private View endDateView;
  private View startTimeView;
  private View endTimeView;

  @UiThread
  public EditDateEventFragment_ViewBinding(final EditDateEventFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cb_date_event__all_day, "method 'entryOnChangeAllDay'");
    allDayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.entryOnChangeAllDay(p1);
      }
    });
    // This id comes from com.zalvono.dsmail.R, while the others use the imported R. Each id must
    // exist in the class it is read from.
    view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.btn_date_event_add, "method 'entryOnClickAdd'");
    addView = view;
    // Debounced, so clicks arriving before the main thread's current pass ends are dropped and one
    // quick double tap on add calls entryOnClickAdd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickAdd();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.btn_date_event_cancel, "method 'entryOnClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickCancel();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.iv_start_date, "method 'entryOnClickStartDateMore'");
    startDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickStartDateMore();
      }
    });
    view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.iv_end_date, "method 'entryOnClickEndDateMore'");
    endDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickEndDateMore();
      }
    });
    // These two time ids are read from the imported R again, unlike the button and date ids above.
    view = Utils.findRequiredView(source, R.id.iv_start_time, "method 'entryOnClickStartTimeMore'");
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickStartTimeMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_time, "method 'entryOnClickEndTimeMore'");
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickEndTimeMore();
      }
    });
    // The strings are taken from the source view's context resources, so they reflect that
    // context's configuration at bind time and are not updated afterwards.
    Resources res = source.getContext().getResources();
    target.mStringCalEventCreatedPattern = res.getString(com.zalvono.dsmail.R.string.msg_cal_event_created);
    target.mStringSynoCalendar = res.getString(com.zalvono.dsmail.R.string.syno_calendar);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) allDayView).setOnCheckedChangeListener(null);
    allDayView = null;
    addView.setOnClickListener(null);
    addView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    startDateView.setOnClickListener(null);
    startDateView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
  }
}
