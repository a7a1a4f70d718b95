/*
 * A drag image built from the recipient's rendered view and drawn 10% larger than the original.
 */
package com.zalvono.dsmail.widget.recipient

import android.content.Context
import com.zalvono.dsmail.widget.drag.DragLayer
import com.zalvono.dsmail.widget.drag.DragView

class RecipientDragView(context: Context?, dragLayer: DragLayer, registrationX: Int, registrationY: Int,
                        val dragInfo: RecipientDragInfo
                        ) : DragView(context, dragLayer, dragInfo.getDraggedBitmap(), registrationX, registrationY) {
    companion object {
        private const val SCALE = 1.1f
    }

    init {
        setScaleX(SCALE)
        setScaleY(SCALE)
    }
}
