/*
 * Connects a MailInfoLayout.BaseViewBinding holder to views found under a given root. The
 * constructor looks up each required view by id, casts it into the holder's field, and wires the
 * reply and more-action icons to the holder's click methods through debouncing listeners. The two
 * clickable views are also kept here so unbind can detach their listeners later. unbind may run
 * only once: it nulls the holder's fields and removes the listeners, and a second call throws. The
 * collapsed and expanded subclasses call this constructor first and this unbind last.
 */
package com.zalvono.dsmail.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class MailInfoLayout$BaseViewBinding_ViewBinding implements Unbinder {
  private MailInfoLayout.BaseViewBinding target;

  private View view2131362176;

  private View view2131362173;

  public MailInfoLayout$BaseViewBinding_ViewBinding(final MailInfoLayout.BaseViewBinding target,
      View source) {
    this.target = target;

    View view;
    target.fromName = Utils.findRequiredViewAsType(source, R.id.tv_from_name, "field 'fromName'", StressMailFromTextView.class);
    target.arrivalTime = Utils.findRequiredViewAsType(source, R.id.tv_arrival_time, "field 'arrivalTime'", ArrivalTimeTextView.class);
    target.attachmentIndicator = Utils.findRequiredViewAsType(source, R.id.iv_attachment, "field 'attachmentIndicator'", ImageView.class);
    target.nonShareIndicator = Utils.findRequiredViewAsType(source, R.id.iv_non_share, "field 'nonShareIndicator'", ImageView.class);
    // Looked up untyped first because the same view is needed both as a typed field and as the
    // click target; the description string appears in the exception raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_reply, "field 'imageReply' and method 'onClickReply'");
    target.imageReply = Utils.castView(view, R.id.iv_reply, "field 'imageReply'", ImageView.class);
    view2131362176 = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still pending, so
    // a quick double tap calls onClickReply once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReply();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more_action, "field 'imageMoreAction' and method 'onClickMoreAction'");
    target.imageMoreAction = Utils.castView(view, R.id.iv_more_action, "field 'imageMoreAction'", ImageView.class);
    view2131362173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so it reaches EventListener.onClickMoreAction as its
        // anchor.
        target.onClickMoreAction(p0);
      }
    });
    target.unreadIndicator = Utils.findRequiredViewAsType(source, R.id.iv_unread_indicator, "field 'unreadIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    MailInfoLayout.BaseViewBinding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call hits the check above.
    this.target = null;

    target.fromName = null;
    target.arrivalTime = null;
    target.attachmentIndicator = null;
    target.nonShareIndicator = null;
    target.imageReply = null;
    target.imageMoreAction = null;
    target.unreadIndicator = null;

    view2131362176.setOnClickListener(null);
    view2131362176 = null;
    view2131362173.setOnClickListener(null);
    view2131362173 = null;
  }
}
