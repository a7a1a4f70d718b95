/*
 * Wires a ComposerDragLayer's scroll view, header view and two anchor spaces to children found by
 * ID under a source view, and nulls them on unbind. Each lookup is required, so a missing ID or a
 * view of another type stops binding with an exception.
 */
package com.zalvono.dsmail.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.china.R;

public class ComposerDragLayer_ViewBinding implements Unbinder {
  private ComposerDragLayer target;

  /**
   * Uses the layer itself as the root to search for its children.
   */
  @UiThread
  public ComposerDragLayer_ViewBinding(ComposerDragLayer target) {
    this(target, target);
  }

  @UiThread
  public ComposerDragLayer_ViewBinding(ComposerDragLayer target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.message_scroller, "field 'mScrollView'", ScrollView.class);
    target.mComposerHeaderView = Utils.findRequiredViewAsType(source, R.id.mail_content_header, "field 'mComposerHeaderView'", ComposerHeaderView.class);
    // The two anchors are resolved through the fully named com.zalvono.dsmail resource class, not
    // the imported R.
    target.mAnchorToTop = Utils.findRequiredViewAsType(source, com.zalvono.dsmail.R.id.anchor_to_base, "field 'mAnchorToTop'", Space.class);
    target.mAnchorBccBottom = Utils.findRequiredViewAsType(source, com.zalvono.dsmail.R.id.anchor_subject_base, "field 'mAnchorBccBottom'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target before clearing the fields makes a second unbind throw instead of running
    // again.
    ComposerDragLayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mComposerHeaderView = null;
    target.mAnchorToTop = null;
    target.mAnchorBccBottom = null;
  }
}
