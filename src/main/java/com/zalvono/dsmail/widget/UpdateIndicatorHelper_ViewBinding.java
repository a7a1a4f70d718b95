/*
 * Looks up the required app_status_layer CoordinatorLayout under a source view and stores it on an
 * UpdateIndicatorHelper. Unbind clears that field and the held target, and a second unbind throws
 * IllegalStateException.
 */
package com.zalvono.dsmail.widget;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class UpdateIndicatorHelper_ViewBinding implements Unbinder {
  private UpdateIndicatorHelper target;

  public UpdateIndicatorHelper_ViewBinding(UpdateIndicatorHelper target, View source) {
    this.target = target;

    // Throws when the id is missing or the view found is not a CoordinatorLayout.
    target.mAppStatusLayer = Utils.findRequiredViewAsType(source, R.id.app_status_layer, "field 'mAppStatusLayer'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    UpdateIndicatorHelper target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppStatusLayer = null;
  }
}
