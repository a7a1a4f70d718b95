/*
 * Fills the 'me' string field of a StressMailFromTextView from the resources of a given context.
 * It keeps no reference to the target or any view, so unbind has nothing to clear and may be
 * called repeatedly.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.zalvono.dsmail.R;

public class StressMailFromTextView_ViewBinding implements Unbinder {
  public StressMailFromTextView_ViewBinding(StressMailFromTextView target) {
    this(target, target.getContext());
  }

  /**
   * Only the source view's context is used; no view is looked up.
   */
  @Deprecated
  public StressMailFromTextView_ViewBinding(StressMailFromTextView target, View source) {
    this(target, source.getContext());
  }

  public StressMailFromTextView_ViewBinding(StressMailFromTextView target, Context context) {
    target.mStringMe = context.getResources().getString(R.string.str_me);
  }

  @Override
  public void unbind() {
  }
}
