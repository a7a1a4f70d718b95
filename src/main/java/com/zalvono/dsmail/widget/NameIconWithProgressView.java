/*
 * Wraps a NameIconView and a ProgressBar and switches between them. showLoad(true) hides the name
 * character and shows the progress bar; showLoad(false) restores the character and removes the
 * progress bar. The child views are bound in onFinishInflate, so both methods need inflation to
 * have finished first.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.EmailAddress;

public class NameIconWithProgressView extends FrameLayout {
    @BindView(R.id.cv_name) NameIconView mNameIconView;
    @BindView(R.id.progress) ProgressBar mProgressBar;

    public NameIconWithProgressView(Context context) {
        super(context);
    }

    public NameIconWithProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameIconWithProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void showLoad(boolean showLoad) {
        if (showLoad) {
            mNameIconView.setShowText(false);
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mNameIconView.setShowText(true);
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setEmail(EmailAddress email) {
        // Only the icon receives the address; the progress bar state is left unchanged.
        mNameIconView.setEmail(email);
    }
}
