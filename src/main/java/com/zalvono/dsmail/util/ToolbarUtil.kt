/*
 * Clears a toolbar's menu only when its tag still holds the hash code saved by setTag; a null
 * toolbar is ignored in both calls.
 */
package com.zalvono.dsmail.util

import android.view.Menu
import androidx.appcompat.widget.Toolbar
import kotlin.jvm.JvmStatic

object ToolbarUtil {

    @JvmStatic
    fun setTag(toolbar: Toolbar?, hashCode: Int) {
        toolbar?.tag = hashCode
    }

    @JvmStatic
    fun clearMenuIfNecessary(toolbar: Toolbar?, hashCode: Int) {
        if (toolbar?.tag == hashCode) {
            toolbar.menu?.clear()
        }
    }
}
