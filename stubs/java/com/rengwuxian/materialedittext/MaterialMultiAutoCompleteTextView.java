/*
 * Stand-in for com.rengwuxian.materialedittext (MaterialMultiAutoCompleteTextView); the served
 * 2.1.4 build is written against the android.support libraries and cannot be used with AndroidX.
 * Only the members the app calls: the three view constructors of a multi-token auto-complete
 * text field.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class MaterialMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    public MaterialMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public MaterialMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
