/*
 * A text field with drop-down completion that adds no behaviour of its own: each of its three
 * constructors passes its arguments unchanged to the AppCompat auto-complete view.
 */
package com.zalvono.sylib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class SyAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SyAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML calls this form.
     */
    public SyAutoCompleteTextView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public SyAutoCompleteTextView(Context context, AttributeSet attributeset, int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
    }
}
