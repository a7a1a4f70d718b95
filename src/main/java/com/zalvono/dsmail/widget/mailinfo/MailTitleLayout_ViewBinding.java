/*
 * Binds a MailTitleLayout's subject text view and label list view, and sends clicks on the label
 * list to the layout's notifyOnClickLabel. unbind clears both fields and detaches the click
 * listener it installed.
 */
package com.zalvono.dsmail.widget.mailinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.labellist.LabelListView;

public class MailTitleLayout_ViewBinding implements Unbinder {

    private MailTitleLayout target;

    /**
     * Kept so that unbind can remove the listener from the same view after the target's field has
     * been nulled.
     */
    private View labelListTextViewClickView;

    public MailTitleLayout_ViewBinding(MailTitleLayout target) {
        this(target, target);
    }

    public MailTitleLayout_ViewBinding(final MailTitleLayout target, View source) {
        this.target = target;

        target.mTextViewSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'mTextViewSubject'", TextView.class);

        View view;
        // The uncast view is captured in view so that this same instance receives the click
        // listener set below.
        target.mLabelListTextView = Utils.castView(view = Utils.findRequiredView(source, R.id.ltv_label, "field 'mLabelListTextView' and method 'notifyOnClickLabel'"), R.id.ltv_label, "field 'mLabelListTextView'", LabelListView.class);
        labelListTextViewClickView = view;
        // DebouncingOnClickListener suppresses clicks that repeat within a short window, so rapid
        // taps call notifyOnClickLabel once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.notifyOnClickLabel();
            }
        });
    }

    @Override
    public void unbind() {
        MailTitleLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextViewSubject = null;
        target.mLabelListTextView = null;

        // Removing the listener drops the anonymous listener's hold on target.
        labelListTextViewClickView.setOnClickListener(null);
        labelListTextViewClickView = null;

    }
}
