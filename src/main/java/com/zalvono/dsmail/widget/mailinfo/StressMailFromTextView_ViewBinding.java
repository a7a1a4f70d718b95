/*
 * Loads the localized "me" string into a StressMailFromTextView. No views are bound, so unbind has
 * nothing to clear.
 */
package com.zalvono.dsmail.widget.mailinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.zalvono.dsmail.R;

public class StressMailFromTextView_ViewBinding implements Unbinder {

    public StressMailFromTextView_ViewBinding(StressMailFromTextView target) {
        this(target, target.getContext());
    }

    /**
     * Only the source's Context is used, and the view itself is ignored.
     */
    @Deprecated
    public StressMailFromTextView_ViewBinding(StressMailFromTextView target, View source) {
        this(target, source.getContext());
    }

    public StressMailFromTextView_ViewBinding(StressMailFromTextView target, Context context) {

        Resources res = context.getResources();
        target.mStringMe = res.getString(R.string.str_me);
    }


    @Override
    public void unbind() {
    }
}
