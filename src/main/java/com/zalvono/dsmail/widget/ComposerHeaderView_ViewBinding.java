/*
 * Binds a ComposerHeaderView's sender, recipient, subject and Cc/Bcc fields to children found by
 * ID, and routes taps on the Cc/Bcc toggle and on the recipient summary to the header's own
 * handlers. The constructor must run before any bound field is used; unbind then clears every
 * field, detaches both click listeners, and may only be called once.
 */
package com.zalvono.dsmail.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.recipient.RecipientLayout;

public class ComposerHeaderView_ViewBinding implements Unbinder {
  private ComposerHeaderView target;

  /**
   * Kept after binding so unbind can remove the click listener set on the toggle view.
   */
  private View view2131296500;

  /**
   * Same role for the recipient summary view.
   */
  private View view2131296517;

  @UiThread
  public ComposerHeaderView_ViewBinding(ComposerHeaderView target) {
    this(target, target);
  }

  @UiThread
  public ComposerHeaderView_ViewBinding(final ComposerHeaderView target, View source) {
    this.target = target;

    target.mLayoutFrom = Utils.findRequiredView(source, R.id.layout_from, "field 'mLayoutFrom'");
    target.mSpinnerFrom = Utils.findRequiredViewAsType(source, R.id.sp_from, "field 'mSpinnerFrom'", Spinner.class);
    target.mEditTextViewTo = Utils.findRequiredViewAsType(source, R.id.ret_to, "field 'mEditTextViewTo'", RecipientLayout.class);
    target.mEditTextViewCc = Utils.findRequiredViewAsType(source, R.id.ret_cc, "field 'mEditTextViewCc'", RecipientLayout.class);
    target.mEditTextViewBcc = Utils.findRequiredViewAsType(source, R.id.ret_bcc, "field 'mEditTextViewBcc'", RecipientLayout.class);
    target.mEditTextSubject = Utils.findRequiredViewAsType(source, R.id.et_subject, "field 'mEditTextSubject'", EditText.class);
    target.mAnchorToBase = Utils.findRequiredView(source, R.id.anchor_to_base, "field 'mAnchorToBase'");
    target.mAnchorSubjectBase = Utils.findRequiredView(source, R.id.anchor_subject_base, "field 'mAnchorSubjectBase'");
    target.mLayoutCcBcc = Utils.findRequiredViewAsType(source, R.id.layout_cc_bcc, "field 'mLayoutCcBcc'", ViewGroup.class);
    // The view is fetched once as a plain View so the same reference can be cast into the field
    // and also carry the listener.
    view2131296500 = Utils.findRequiredView(source, R.id.iv_toggle_cc_bcc, "field 'mImageViewToggleCcBcc' and method 'entryOnClickToggle'");
    target.mImageViewToggleCcBcc = Utils.castView(view2131296500, R.id.iv_toggle_cc_bcc, "field 'mImageViewToggleCcBcc'", ImageView.class);
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a fast double tap
    // runs entryOnClickToggle once.
    view2131296500.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickToggle();
      }
    });
    view2131296517 = Utils.findRequiredView(source, R.id.layout_recipient_summary, "field 'mRecipientSummary' and method 'entryOnClickSummary'");
    target.mRecipientSummary = Utils.castView(view2131296517, R.id.layout_recipient_summary, "field 'mRecipientSummary'", EmailListTextView.class);
    view2131296517.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickSummary();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComposerHeaderView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutFrom = null;
    target.mSpinnerFrom = null;
    target.mEditTextViewTo = null;
    target.mEditTextViewCc = null;
    target.mEditTextViewBcc = null;
    target.mEditTextSubject = null;
    target.mAnchorToBase = null;
    target.mAnchorSubjectBase = null;
    target.mLayoutCcBcc = null;
    target.mImageViewToggleCcBcc = null;
    target.mRecipientSummary = null;

    // Listeners are removed so these views stop holding the anonymous listeners that reference the
    // header.
    view2131296500.setOnClickListener(null);
    view2131296500 = null;
    view2131296517.setOnClickListener(null);
    view2131296517 = null;
  }
}
