/*
 * Connects a ContactBrowsingFragment to its views and button clicks, and undoes that connection in
 * unbind. The constructor finds each required view in source by ID and stores it in the fragment's
 * fields. It also attaches click listeners to cancel and done that call entryToCancel and
 * entryToDone. The two button views are kept here as well, so unbind can detach their listeners
 * after clearing the fragment's fields. unbind works once; a second call throws.
 */
package com.zalvono.dsmail.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ContactBrowsingFragment_ViewBinding implements Unbinder {
  private ContactBrowsingFragment target;

  private View cancelView;

  private View doneView;

  @UiThread
  public ContactBrowsingFragment_ViewBinding(final ContactBrowsingFragment target, View source) {
    this.target = target;

    // view is reused for each button: it is found once, cast into the field, saved for unbind, and
    // then given a listener.
    View view;
    // findRequiredView throws if source has no view with this ID; the description string names the
    // field in that error.
    target.mRootView = Utils.findRequiredView(source, R.id.parent, "field 'mRootView'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_contact, "field 'mRecyclerView'", RecyclerView.class);
    target.mBottomButtonLayout = Utils.findRequiredView(source, R.id.bottom_button, "field 'mBottomButtonLayout'");
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mButtonCancel' and method 'entryToCancel'");
    target.mButtonCancel = Utils.castView(view, R.id.btn_cancel, "field 'mButtonCancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
    // entryToCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.entryToCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mButtonDone' and method 'entryToDone'");
    target.mButtonDone = Utils.castView(view, R.id.btn_done, "field 'mButtonDone'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.entryToDone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactBrowsingFragment target = this.target;
    // The null target acts as the already-unbound flag, because the first call clears it on the
    // next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mBottomButtonLayout = null;
    target.mButtonCancel = null;
    target.mButtonDone = null;

    // The listeners capture target, so removing them stops clicks from reaching the fragment after
    // unbind.
    cancelView.setOnClickListener(null);
    cancelView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
