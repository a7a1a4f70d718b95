/*
 * Catches ACTION_DOWN presses that land on the right compound drawable of mTextView, allowing a
 * few pixels of slack, and hands them to the subclass's onDrawableTouch, whose result is returned.
 * Any other touch returns false and is left for the view. The drawable comes from mTextView, but
 * the hit area is measured on v, the view the listener is attached to.
 */
package com.zalvono.sylibx.switchaccount.core.ui.widget

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

abstract class RightDrawableOnTouchListener constructor(private val mTextView: TextView) : View.OnTouchListener {

    /**
     * Slack in pixels added outside the drawable's area on every side of the hit test.
     */
    private val fuzz: Int = 10

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val drawables: Array<Drawable?> = mTextView.compoundDrawables
        if (drawables.size >= 3) {
            // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right
            // drawable.
            val rightDrawable: Drawable? = drawables[2]
            if (rightDrawable != null && event.action == MotionEvent.ACTION_DOWN) {
                val x: Int = event.x.toInt()
                val y: Int = event.y.toInt()
                val bounds: Rect = rightDrawable.bounds
                // For a 200 px view with a 40 px drawable, x must be 150 to 210, both minus
                // right padding.
                if (x >= (v.width - v.paddingRight - bounds.width() - fuzz) && x <= (v.width - v.paddingRight + fuzz) && y >= (v.paddingTop - fuzz) && y <= ((v.height - v.paddingBottom) + fuzz)) {
                    return onDrawableTouch(event)
                }
            }
        }
        // Returning false leaves the event unconsumed.
        return false
    }

    abstract fun onDrawableTouch(event: MotionEvent): Boolean
}
