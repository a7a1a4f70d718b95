/*
 * Creates an AppCompat PopupMenu anchored to a view, without adding items or listeners.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

object MenuUtil {
    @JvmStatic
    fun providePopupMenu(context: Context, anchor: View): PopupMenu {
        return PopupMenu(context, anchor)
    }
}
