/*
 * ViewPager that keeps the standard paging behaviour, but when touch interception throws
 * IllegalArgumentException it prints the trace and reports the event as not intercepted, so
 * children still receive it.
 */
package com.zalvono.sylibx.imagepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // An IllegalArgumentException during interception is ignored instead of crashing
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }
}
