/*
 * Routes clicks on the single got-it button of a ThreadSwipeTutorialFragment to onClickGotIt
 * through a debounced listener; unbind removes that listener once and throws if it is called
 * again.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public final class ThreadSwipeTutorialFragment_ViewBinding implements Unbinder {
  private ThreadSwipeTutorialFragment target;

  private View gotItView;

  @UiThread
  public ThreadSwipeTutorialFragment_ViewBinding(final ThreadSwipeTutorialFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onClickGotIt'");
    gotItView = view;
    // The anonymous listener captures target, so the button keeps the fragment reachable until
    // unbind detaches the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGotIt();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    gotItView.setOnClickListener(null);
    gotItView = null;
  }
}
