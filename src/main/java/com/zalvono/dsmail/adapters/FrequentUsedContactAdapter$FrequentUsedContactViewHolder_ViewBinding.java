/*
 * Fills a contact row holder's fields with the views found by id under the given root, and unbind
 * clears those fields once; every listed view must exist in the row layout.
 */
package com.zalvono.dsmail.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeActionLayout;

public class FrequentUsedContactAdapter$FrequentUsedContactViewHolder_ViewBinding implements Unbinder {
  private FrequentUsedContactAdapter.FrequentUsedContactViewHolder target;

  /**
   * There is no one-argument form, so the caller must always pass the row's root view.
   */
  @UiThread
  public FrequentUsedContactAdapter$FrequentUsedContactViewHolder_ViewBinding(FrequentUsedContactAdapter.FrequentUsedContactViewHolder target,
      View source) {
    this.target = target;

    target.recipientName = Utils.findRequiredViewAsType(source, R.id.tv_recipient_name, "field 'recipientName'", TextView.class);
    target.recipientAddress = Utils.findRequiredViewAsType(source, R.id.tv_recipient_address, "field 'recipientAddress'", TextView.class);
    // Taken as a plain view, so no type is checked for this field.
    target.layout = Utils.findRequiredView(source, R.id.item_layout_recipient, "field 'layout'");
    target.actionLayout = Utils.findRequiredViewAsType(source, R.id.swipe_action_layout, "field 'actionLayout'", SwipeActionLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrequentUsedContactAdapter.FrequentUsedContactViewHolder target = this.target;
    // Calling unbind twice fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recipientName = null;
    target.recipientAddress = null;
    target.layout = null;
    target.actionLayout = null;
  }
}
