/*
 * Title row of a mail showing the subject, an important marker and a label list; clicks on the
 * label list go to an optional EventListener. Child views are bound in onFinishInflate, so the
 * setters need inflation to have finished. Each setter maps one piece of state to its view.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.label.Label;
import com.zalvono.sylib.labellist.LabelListView;

import java.util.List;

public class MailTitleLayout extends ConstraintLayout {
    @BindView(R.id.iv_important) ImageView mImageViewImportant;
    @BindView(R.id.tv_subject) TextView mTextViewSubject;
    @BindView(R.id.ltv_label) LabelListView mLabelListTextView;

    public interface EventListener {
        void onClickLabel();
    }

    private EventListener mEventListener;

    /**
     * Clicks are ignored while no listener is set.
     */
    @OnClick(R.id.ltv_label) void notifyOnClickLabel() {
        if (mEventListener != null) {
            mEventListener.onClickLabel();
        }
    }

    public MailTitleLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public MailTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MailTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The hint shows the no-subject string in parentheses whenever the subject text is empty.
        mTextViewSubject.setHint("(" + getResources().getString(R.string.alert_title_no_subject) + ")");
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    public void setSubject(String subject) {
        mTextViewSubject.setText(subject);
    }

    public void setImportant(boolean isImportant) {
        // GONE rather than INVISIBLE, so the marker takes no space when the mail is not important.
        if (isImportant) {
            mImageViewImportant.setVisibility(VISIBLE);
        } else {
            mImageViewImportant.setVisibility(GONE);
        }
    }

    public void setLabelList(List<Label> labelList) {
        mLabelListTextView.setLabelList(labelList);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setIsRead(boolean isRead) {
        if (isRead) {
            // Read subjects reset to the default typeface in normal style, which drops any earlier
            // bold. Unread ones keep the current typeface and add bold.
            mTextViewSubject.setTypeface(null, Typeface.NORMAL);
        } else {
            mTextViewSubject.setTypeface(mTextViewSubject.getTypeface(), Typeface.BOLD);
        }
    }
}
