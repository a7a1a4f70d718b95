/*
 * Looks up the swipe-action list in the given view and stores it in the fragment's mRecyclerView
 * field; unbind clears that field and throws IllegalStateException if called a second time.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseSwipeActionFragment_ViewBinding implements Unbinder {
  private ChooseSwipeActionFragment target;

  @UiThread
  public ChooseSwipeActionFragment_ViewBinding(ChooseSwipeActionFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if rv_swipe_actions is missing or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_swipe_actions, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseSwipeActionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
