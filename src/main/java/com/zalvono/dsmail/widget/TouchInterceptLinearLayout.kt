/*
 * A LinearLayout whose children can be cut off from touch input by a single flag.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class TouchInterceptLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    var disableChildTouchEvent: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While the flag is true every event is intercepted, so children see no touches; when
        // false, LinearLayout's default interception applies.
        return disableChildTouchEvent || super.onInterceptTouchEvent(ev)
    }
}
