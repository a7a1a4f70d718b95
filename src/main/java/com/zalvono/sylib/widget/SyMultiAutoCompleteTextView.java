/*
 * Subclasses MaterialMultiAutoCompleteTextView without adding behavior, and each constructor hands
 * its arguments unchanged to the matching superclass constructor.
 */
package com.zalvono.sylib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;

public class SyMultiAutoCompleteTextView extends MaterialMultiAutoCompleteTextView {

    public SyMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public SyMultiAutoCompleteTextView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    /**
     * By Android convention, defStyleAttr names a theme attribute that points to a default style
     * for attributes the XML leaves unset.
     */
    public SyMultiAutoCompleteTextView(Context context, AttributeSet attributeset, int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
    }
}
