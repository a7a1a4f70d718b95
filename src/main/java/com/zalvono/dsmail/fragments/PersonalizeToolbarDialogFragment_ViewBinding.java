/*
 * Fills PersonalizeToolbarDialogFragment's mToolbar and mRecyclerView from the given root view,
 * checking each view's type, and clears both on unbind. The toolbar id comes from the library's R
 * class and the list id from the app's; a view that is missing or of the wrong type makes the
 * constructor throw.
 */
package com.zalvono.dsmail.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.sylib.gdpr.R;

public final class PersonalizeToolbarDialogFragment_ViewBinding implements Unbinder {
  private PersonalizeToolbarDialogFragment target;

  public PersonalizeToolbarDialogFragment_ViewBinding(PersonalizeToolbarDialogFragment target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.zalvono.dsmail.R.id.rv_actions, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable so its fields can be nulled after this binding
    // has dropped it.
    PersonalizeToolbarDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
