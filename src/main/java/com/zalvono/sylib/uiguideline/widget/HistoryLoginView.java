package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of the layout of the login screen that starts from a login history record; it holds the
 * same parts as {@link LoginView}.
 */
public class HistoryLoginView extends LoginView {

    public HistoryLoginView(Context context) {
        super(context);
    }

    public HistoryLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
