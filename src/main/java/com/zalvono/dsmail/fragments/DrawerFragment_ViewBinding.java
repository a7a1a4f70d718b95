/*
 * Looks up the required RecyclerView under the given root, casts it, and stores it in the
 * DrawerFragment; unbind clears that field and throws if it is called a second time.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  private DrawerFragment target;

  @UiThread
  public DrawerFragment_ViewBinding(DrawerFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_slidemenu, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local first lets the fragment field be cleared after the binding's own
    // reference is dropped.
    DrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
