/*
 * The constructor writes the found views into the fragment's toolbar and lvMethods fields. unbind
 * sets both fields back to null and drops its own reference to the fragment.
 */
package com.zalvono.dsmail.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

/**
 * Binds the toolbar and the list of methods of fragment_notification_methods. Both views are
 * required; a layout without either makes this constructor throw.
 */
public class NotificationMethodFragment_ViewBinding implements Unbinder {
  private NotificationMethodFragment target;

  @UiThread
  public NotificationMethodFragment_ViewBinding(NotificationMethodFragment target, View source) {
    this.target = target;

    // The quoted field description is used in the error message if the view is missing or is of
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvMethods = Utils.findRequiredViewAsType(source, R.id.lv_methods, "field 'lvMethods'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationMethodFragment target = this.target;
    // unbind works only once per binding. target is set to null just below, so a second call
    // throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.lvMethods = null;
  }
}
