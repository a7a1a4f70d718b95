package com.zalvono.dsmail.widget.drag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * A [FrameLayout] that hosts floating [DragView]s and maps the position of any descendant into its
 * own coordinates.
 */
open class DragLayer : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Writes the top-left corner of [child] in this layer's coordinates into [loc] and returns the
     * scale that applies to the child.
     */
    fun getLocationInDragLayer(child: View, loc: IntArray): Float {
        loc[0] = 0
        loc[1] = 0
        return getDescendantCoordRelativeToSelf(child, loc)
    }

    /**
     * Maps [coord], given in [descendant]'s coordinates, into this layer's coordinates, applying
     * each view's matrix, position and scroll on the way up. Returns the accumulated scale.
     */
    fun getDescendantCoordRelativeToSelf(descendant: View, coord: IntArray): Float {
        val pts = floatArrayOf(coord[0].toFloat(), coord[1].toFloat())
        descendant.matrix.mapPoints(pts)
        var scale = descendant.scaleX
        pts[0] += descendant.left
        pts[1] += descendant.top

        var viewParent = descendant.parent
        while (viewParent is View && viewParent !== this) {
            val view = viewParent as View
            view.matrix.mapPoints(pts)
            scale *= view.scaleX
            pts[0] += view.left - view.scrollX
            pts[1] += view.top - view.scrollY
            viewParent = view.parent
        }
        coord[0] = pts[0].roundToInt()
        coord[1] = pts[1].roundToInt()
        return scale
    }
}
