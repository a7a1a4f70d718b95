/*
 * Classifies the device as tablet or mobile from a boolean resource that can vary by
 * configuration, and reports the full display size in pixels.
 */
package com.zalvono.sylibx.synoactionsheet.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.zalvono.core.R

internal object DeviceUtil {
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.lib__large_screen)
    }

    fun isMobile(context: Context): Boolean {
        return !isTablet(context)
    }

    private fun getScreenSize(context: Context): Point? {
        // Without a WindowManager the size is unknown, and the public getters turn that null into
        // 0.
        if (context.getSystemService(Context.WINDOW_SERVICE) !is WindowManager) {
            return null
        }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        return if (windowManager == null) {
            with(context.resources.displayMetrics) {
                Point(widthPixels, heightPixels)
            }
        } else {
            // getRealSize reports the whole display, including areas covered by system bars.
            windowManager.defaultDisplay.let { display ->
                Point()
                    .also { display.getRealSize(it) }
            }
        }
    }

    fun getScreenWidth(context: Context): Int {
        val point = getScreenSize(context) ?: return 0
        return point.x
    }

    fun getScreenHeight(context: Context): Int {
        val point = getScreenSize(context) ?: return 0
        return point.y
    }
}
