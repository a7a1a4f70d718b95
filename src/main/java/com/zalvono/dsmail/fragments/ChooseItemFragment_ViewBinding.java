/*
 * Wires ChooseItemFragment's cancel and done buttons to its entryOnClickCancel and
 * entryOnClickDone methods through ButterKnife, and keeps each button so unbind can detach its
 * listener. The root view passed in must contain both ids, because findRequiredView throws when
 * one is missing. unbind may run once; a second call throws IllegalStateException.
 */
package com.zalvono.dsmail.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseItemFragment_ViewBinding implements Unbinder {
  private ChooseItemFragment target;

  private View view7f0a0068;

  private View view7f0a006b;

  public ChooseItemFragment_ViewBinding(final ChooseItemFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'entryOnClickCancel'");
    view7f0a0068 = view;
    // DebouncingOnClickListener swallows clicks that arrive before it re-enables, so a quick
    // double tap runs the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.entryOnClickCancel();
      }
    });
    // The done button's id comes from a different package's R class than the cancel button's id.
    view = Utils.findRequiredView(source, com.zalvono.dsmail.china.R.id.btn_done, "method 'entryOnClickDone'");
    view7f0a006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.entryOnClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0068.setOnClickListener(null);
    view7f0a0068 = null;
    view7f0a006b.setOnClickListener(null);
    view7f0a006b = null;
  }
}
