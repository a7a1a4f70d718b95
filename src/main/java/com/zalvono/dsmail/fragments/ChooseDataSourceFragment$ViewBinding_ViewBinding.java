/*
 * Binds the fragment's inner view holder rather than the fragment itself. Two views are written
 * straight into holder fields, and the cancel and done buttons get debounced listeners that call
 * the holder's methods. unbind clears those fields and listeners, and throws IllegalStateException
 * if it runs twice.
 */
package com.zalvono.dsmail.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseDataSourceFragment$ViewBinding_ViewBinding implements Unbinder {
  private ChooseDataSourceFragment.ViewBinding target;

  private View cancelView;

  private View doneView;

  @UiThread
  public ChooseDataSourceFragment$ViewBinding_ViewBinding(final ChooseDataSourceFragment.ViewBinding target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when rv_mailboxes is missing, and also
    // when the view it finds is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mailboxes, "field 'mRecyclerView'", RecyclerView.class);
    target.bottomButtonLayout = Utils.findRequiredView(source, R.id.bottom_button_layout, "field 'bottomButtonLayout'");
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'entryOnClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'entryOnClickDone'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickDone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local before being nulled, so the holder's fields can still be
    // cleared below.
    ChooseDataSourceFragment.ViewBinding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.bottomButtonLayout = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
