/*
 * Checkbox preference whose title can wrap onto several lines. After the base class binds the row
 * view, it turns off single-line mode on the standard title TextView.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.preference.CheckBoxPreference
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class MultiLineCheckBoxPreference : CheckBoxPreference {

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {}

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    constructor(ctx: Context) : super(ctx) {}

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Runs after super.onBindView so the change applies to the title the base class just
        // bound.
        view.findViewById<TextView>(android.R.id.title).setSingleLine(false)
    }
}
