/*
 * Binds a SwipeActionLayout's one left and three right action buttons plus its middle spacer to
 * children found by ID, and nulls them again on unbind. Each lookup is required, so a layout
 * lacking any of these IDs or using another view type fails during construction.
 */
package com.zalvono.dsmail.widget.swipe;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class SwipeActionLayout_ViewBinding implements Unbinder {
  private SwipeActionLayout target;

  @UiThread
  public SwipeActionLayout_ViewBinding(SwipeActionLayout target) {
    this(target, target);
  }

  @UiThread
  public SwipeActionLayout_ViewBinding(SwipeActionLayout target, View source) {
    // Stored so unbind later clears the same instance.
    this.target = target;

    target.mButtonLeftFirst = Utils.findRequiredViewAsType(source, R.id.left_action_first, "field 'mButtonLeftFirst'", Button.class);
    target.mButtonRightFirst = Utils.findRequiredViewAsType(source, R.id.right_action_first, "field 'mButtonRightFirst'", Button.class);
    target.mButtonRightSecond = Utils.findRequiredViewAsType(source, R.id.right_action_second, "field 'mButtonRightSecond'", Button.class);
    target.mButtonRightThird = Utils.findRequiredViewAsType(source, R.id.right_action_third, "field 'mButtonRightThird'", Button.class);
    target.mSpaceMiddle = Utils.findRequiredViewAsType(source, R.id.middle_space, "field 'mSpaceMiddle'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first means a repeated unbind throws rather than running twice.
    SwipeActionLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonLeftFirst = null;
    target.mButtonRightFirst = null;
    target.mButtonRightSecond = null;
    target.mButtonRightThird = null;
    target.mSpaceMiddle = null;
  }
}
