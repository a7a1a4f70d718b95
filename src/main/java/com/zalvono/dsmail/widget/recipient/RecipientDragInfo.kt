/*
 * Describes one recipient being dragged out of a RecipientEditLayout. It holds the address and its
 * view, and can render that view into a bitmap for the drag image.
 */
package com.zalvono.dsmail.widget.recipient

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.zalvono.dsmail.model.data.address.EmailAddress

class RecipientDragInfo(val emailAddress: EmailAddress, val draggedView: View,
                        private val mDragSource: RecipientEditLayout) {

    val emailAddressList: List<EmailAddress> = listOf(emailAddress)

    fun getDraggedBitmap(): Bitmap {
        draggedView.getGlobalVisibleRect(Rect())
        val canvas = Canvas()
        // The bitmap matches the view's current size, so createBitmap throws if the view has zero
        // width or height.
        val renderingBitmap = Bitmap.createBitmap(draggedView.width, draggedView.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(renderingBitmap)
        canvas.save()
        draggedView.draw(canvas)
        canvas.restore()
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null)
        return renderingBitmap
    }
    /**
     * The cast fails unless the edit layout's parent is a RecipientLayout.
     */
    fun getDragSource(): RecipientLayout = mDragSource.parent as RecipientLayout
}
