/*
 * Extends the base binding for the expanded header holder, adding the sender address, warning
 * label, field container, and the To, Cc and Bcc text and row views. After the superclass has
 * bound the shared views, each clickable view gets a debounced listener: the sender address and
 * name call onClickFrom, the To text and the Cc and Bcc rows call onClickRecipient, and the hide
 * control calls onClickCollapse. Every clickable view is kept in a field so unbind can remove its
 * listener. unbind clears this class's state first and then runs the base unbind, which throws if
 * called twice.
 */
package com.zalvono.dsmail.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class MailInfoLayout$ExpandedViewBinding_ViewBinding extends MailInfoLayout$BaseViewBinding_ViewBinding {
  private MailInfoLayout.ExpandedViewBinding target;

  private View view2131362619;

  private View view2131362638;

  private View view2131362199;

  private View view2131362197;

  private View view2131362621;

  private View view2131362620;

  public MailInfoLayout$ExpandedViewBinding_ViewBinding(final MailInfoLayout.ExpandedViewBinding target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_from_addr, "field 'fromAddr' and method 'onClickFrom'");
    target.fromAddr = Utils.castView(view, R.id.tv_from_addr, "field 'fromAddr'", StressMailFromTextView.class);
    view2131362619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFrom();
      }
    });
    target.warningLabel = Utils.findRequiredView(source, R.id.tv_warning_label, "field 'warningLabel'");
    target.layoutMailInfoField = Utils.findRequiredView(source, R.id.mail_info_field_layout, "field 'layoutMailInfoField'");
    // The To text, the Cc row and the Bcc row all call the same holder method, so they report the
    // same recipient list whichever one was tapped.
    view = Utils.findRequiredView(source, R.id.tv_to, "field 'to' and method 'onClickRecipient'");
    target.to = Utils.castView(view, R.id.tv_to, "field 'to'", EmailListTextView.class);
    view2131362638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecipient();
      }
    });
    target.cc = Utils.findRequiredViewAsType(source, R.id.tv_cc, "field 'cc'", EmailListTextView.class);
    target.bcc = Utils.findRequiredViewAsType(source, R.id.tv_bcc, "field 'bcc'", EmailListTextView.class);
    target.layoutTo = Utils.findRequiredView(source, R.id.layout_to, "field 'layoutTo'");
    // No cast is needed because the holder field is a plain View; the same view is both stored and
    // made clickable.
    view = Utils.findRequiredView(source, R.id.layout_cc, "field 'layoutCc' and method 'onClickRecipient'");
    target.layoutCc = view;
    view2131362199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecipient();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_bcc, "field 'layoutBcc' and method 'onClickRecipient'");
    target.layoutBcc = view;
    view2131362197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecipient();
      }
    });
    // The hide control has no holder field, so it is looked up only to attach the collapse
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_hide, "method 'onClickCollapse'");
    view2131362621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollapse();
      }
    });
    // tv_from_name is already bound by the base class as fromName without a listener; here it gets
    // the onClickFrom listener, so tapping the sender name behaves like tapping the address.
    view = Utils.findRequiredView(source, R.id.tv_from_name, "method 'onClickFrom'");
    view2131362620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFrom();
      }
    });
  }

  @Override
  public void unbind() {
    MailInfoLayout.ExpandedViewBinding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind throws here instead of reaching the null view
    // fields below.
    this.target = null;

    target.fromAddr = null;
    target.warningLabel = null;
    target.layoutMailInfoField = null;
    target.to = null;
    target.cc = null;
    target.bcc = null;
    target.layoutTo = null;
    target.layoutCc = null;
    target.layoutBcc = null;

    view2131362619.setOnClickListener(null);
    view2131362619 = null;
    view2131362638.setOnClickListener(null);
    view2131362638 = null;
    view2131362199.setOnClickListener(null);
    view2131362199 = null;
    view2131362197.setOnClickListener(null);
    view2131362197 = null;
    view2131362621.setOnClickListener(null);
    view2131362621 = null;
    view2131362620.setOnClickListener(null);
    view2131362620 = null;

    // Runs last, after this class's views are released, to clear the shared fields and the reply
    // and more-action listeners.
    super.unbind();
  }
}
