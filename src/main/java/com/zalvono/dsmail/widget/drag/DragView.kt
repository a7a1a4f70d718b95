package com.zalvono.dsmail.widget.drag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * A floating picture of a dragged view. [show] adds it to its [DragLayer] with its top-left corner
 * at the given point less the registration offset; [recycle] frees the picture once the view has
 * been removed.
 */
open class DragView(
    context: Context?,
    private val dragLayer: DragLayer,
    private var bitmap: Bitmap?,
    private val registrationX: Int,
    private val registrationY: Int
) : View(context) {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(bitmap?.width ?: 0, bitmap?.height ?: 0)
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }

    fun show(touchX: Int, touchY: Int) {
        val lp = FrameLayout.LayoutParams(bitmap?.width ?: 0, bitmap?.height ?: 0, Gravity.TOP or Gravity.START)
        lp.leftMargin = touchX - registrationX
        lp.topMargin = touchY - registrationY
        dragLayer.addView(this, lp)
    }

    fun recycle() {
        bitmap?.recycle()
        bitmap = null
    }
}
