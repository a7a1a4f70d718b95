/*
 * Wires ChooseNotificationSourceFragment's cancel and done buttons to its entryOnClickCancel and
 * entryOnClickDone methods through ButterKnife. It keeps both views so unbind can remove their
 * listeners and drop the fragment reference. Construction needs a root view holding both ids, or
 * findRequiredView throws.
 */
package com.zalvono.dsmail.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public final class ChooseNotificationSourceFragment_ViewBinding implements Unbinder {
  private ChooseNotificationSourceFragment target;

  private View view7f0a0068;

  private View view7f0a006b;

  public ChooseNotificationSourceFragment_ViewBinding(final ChooseNotificationSourceFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'entryOnClickCancel'");
    view7f0a0068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.entryOnClickCancel();
      }
    });
    // This id is looked up in a different package's R class than btn_cancel.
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
    // A cleared target marks the binding as spent, so a repeated unbind fails fast instead of
    // touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0068.setOnClickListener(null);
    view7f0a0068 = null;
    view7f0a006b.setOnClickListener(null);
    view7f0a006b = null;
  }
}
