/*
 * Routes clicks on two buttons of a SignaturePromoteFragment layout to onClickSetting and
 * onClickCancel, and stores no view in the fragment. Both views are kept here so that unbind can
 * remove their listeners; a second unbind throws IllegalStateException.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public final class SignaturePromoteFragment_ViewBinding implements Unbinder {
  private SignaturePromoteFragment target;

  private View settingView;
  private View cancelView;

  @UiThread
  public SignaturePromoteFragment_ViewBinding(final SignaturePromoteFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onClickSetting'");
    settingView = view;
    // Debounced, so a fast double tap yields a single onClickSetting call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    // btn_cancel must be present in the same layout; findRequiredView throws, naming
    // onClickCancel, if it is not.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    settingView.setOnClickListener(null);
    settingView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
