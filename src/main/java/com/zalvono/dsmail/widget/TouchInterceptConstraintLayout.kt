/*
 * A ConstraintLayout whose children can be cut off from touch input by a single flag.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchInterceptConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var disableChildTouchEvent: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true takes the gesture from the children, who get ACTION_CANCEL or nothing,
        // and routes it to this layout's own onTouchEvent.
        return disableChildTouchEvent || super.onInterceptTouchEvent(ev)
    }
}
