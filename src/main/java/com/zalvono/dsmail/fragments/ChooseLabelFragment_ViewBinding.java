/*
 * Connects the label-choosing fragment's layout to it. The RecyclerView, the button bar and two
 * SwipeRefreshLayouts are written into fragment fields, and the cancel and done buttons forward
 * debounced clicks to the fragment. unbind nulls those fields and takes the listeners off; a
 * second call throws IllegalStateException.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseLabelFragment_ViewBinding implements Unbinder {
  private ChooseLabelFragment target;

  private View cancelView;

  private View doneView;

  @UiThread
  public ChooseLabelFragment_ViewBinding(final ChooseLabelFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_labels, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutButtons = Utils.findRequiredView(source, R.id.layout_buttons, "field 'mLayoutButtons'");
    // Two refresh layouts are bound, one from swipe_container and one from swipe_container_empty;
    // each must exist and be a SwipeRefreshLayout, or binding throws IllegalStateException.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSwipeRefreshLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.swipe_container_empty, "field 'mSwipeRefreshLayoutEmpty'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'entryOnClickCancel'");
    // Kept only so unbind can remove the listener, since the fragment has no field for this
    // button.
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
    ChooseLabelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLayoutButtons = null;
    target.mSwipeRefreshLayout = null;
    target.mSwipeRefreshLayoutEmpty = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
