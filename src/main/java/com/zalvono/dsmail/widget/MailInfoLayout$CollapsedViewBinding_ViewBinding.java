/*
 * Extends the base binding for the collapsed header holder. The superclass binds the shared
 * sender, time, indicator and action views first; then this class adds the recipient text, the
 * warning label and a debounced click on the show control that expands the header. It keeps its
 * own typed reference to the holder, and unbind clears this class's fields and listener before
 * delegating to the base unbind.
 */
package com.zalvono.dsmail.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class MailInfoLayout$CollapsedViewBinding_ViewBinding extends MailInfoLayout$BaseViewBinding_ViewBinding {
  private MailInfoLayout.CollapsedViewBinding target;

  private View view2131362634;

  public MailInfoLayout$CollapsedViewBinding_ViewBinding(final MailInfoLayout.CollapsedViewBinding target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.to = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'to'", TextView.class);
    target.warningLabel = Utils.findRequiredView(source, R.id.tv_warning_label, "field 'warningLabel'");
    view = Utils.findRequiredView(source, R.id.tv_show, "method 'onClickExpand'");
    view2131362634 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExpand();
      }
    });
  }

  @Override
  public void unbind() {
    MailInfoLayout.CollapsedViewBinding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.to = null;
    target.warningLabel = null;

    view2131362634.setOnClickListener(null);
    view2131362634 = null;

    super.unbind();
  }
}
