/*
 * Connects a MailTitleLayout to its important icon, subject and label list views, and routes
 * clicks on the label list to the layout's notifyOnClickLabel. unbind clears the fields and the
 * click listener and throws if run twice.
 */
package com.zalvono.dsmail.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.labellist.LabelListView;

public class MailTitleLayout_ViewBinding implements Unbinder {
  private MailTitleLayout target;

  private View mLabelView;

  public MailTitleLayout_ViewBinding(MailTitleLayout target) {
    this(target, target);
  }

  public MailTitleLayout_ViewBinding(final MailTitleLayout target, View source) {
    this.target = target;

    View view;
    target.mImageViewImportant = Utils.findRequiredViewAsType(source, R.id.iv_important, "field 'mImageViewImportant'", ImageView.class);
    target.mTextViewSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'mTextViewSubject'", TextView.class);
    // The label view is fetched once and used both for the field and for the click handler.
    view = Utils.findRequiredView(source, R.id.ltv_label, "field 'mLabelListTextView' and method 'notifyOnClickLabel'");
    target.mLabelListTextView = Utils.castView(view, R.id.ltv_label, "field 'mLabelListTextView'", LabelListView.class);
    // Kept so unbind can detach the listener after the target fields are nulled.
    mLabelView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one already handled, so rapid
    // taps notify once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.notifyOnClickLabel();
      }
    });
  }

  @Override
  public void unbind() {
    MailTitleLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageViewImportant = null;
    target.mTextViewSubject = null;
    target.mLabelListTextView = null;

    mLabelView.setOnClickListener(null);
    mLabelView = null;
  }
}
