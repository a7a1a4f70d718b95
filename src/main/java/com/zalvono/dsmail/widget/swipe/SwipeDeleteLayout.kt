/*
 * Sets up a single-action swipe layout with one delete action, using the delete string and the
 * Delete category for both its color and its tag.
 */
package com.zalvono.dsmail.widget.swipe

import android.content.Context
import android.util.AttributeSet
import com.zalvono.dsmail.R

class SwipeDeleteLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SwipeSingleActionLayout(context, attrs, defStyleAttr) {
    init {
        setAction(SwipeActionInfo(
            R.string.action_delete, actionColor = ThreadSwipeActionCategory.Delete, tag = ThreadSwipeActionCategory.Delete
        ))
    }
}
