/*
 * Extension functions that apply window insets to the mail app's views through the shared
 * applyWindowInsets helper. Each one chooses which edges become padding and whether the insets are
 * consumed. Most pass mailDefaultTypeMaskProvider, while the preference variants keep the helper's
 * default mask. The main-activity variant pads nothing itself; it sizes a bottom spacer view and
 * sets the right padding of the FAB anchor container from the insets.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.ALL
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.BOTTOM
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.HORIZONTAL
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.LEFT
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.NONE
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.TOP
import com.zalvono.sylibx.ui.style.InsetsHelper.Direction.Companion.VERTICAL
import com.zalvono.sylibx.ui.style.InsetsHelper.applyWindowInsets

object MailInsetsHelper {
    /**
     * ORs ime() into whatever mask the caller builds, so the keyboard's area is counted along with
     * the requested inset types.
     */
    private val mailDefaultTypeMaskProvider: (Int) -> Int = { WindowInsetsCompat.Type.ime() or it }

    fun View.applyDefaultMailWindowInsets() {
        applyWindowInsets(ALL,
                typeMaskProvider = mailDefaultTypeMaskProvider)
    }

    @JvmStatic
    fun View.applyWindowInsetsOnMainActivity(bottomPaddingView: View, fabAnchorContainer: View) {
        applyWindowInsets(
                padding = NONE,
                consume = true,
                typeMaskProvider = mailDefaultTypeMaskProvider,
                onApplyInsets = {
                    bottomPaddingView.layoutParams = bottomPaddingView.layoutParams.apply {
                        // The spacer's height follows the bottom inset, and layoutParams is
                        // reassigned so the new height takes effect.
                        height = it.bottom
                    }
                    fabAnchorContainer.setPadding(fabAnchorContainer.paddingLeft,
                        fabAnchorContainer.paddingTop,
                        it.right,
                        fabAnchorContainer.paddingBottom)
                })
    }

    @JvmStatic
    fun View.applyWindowInsetsOnHostFragment() {
        applyWindowInsets(
                padding = HORIZONTAL or TOP,
                typeMaskProvider = mailDefaultTypeMaskProvider)
    }

    @JvmStatic
    fun RecyclerView.applyWindowInsetsOnDrawer() {
        applyWindowInsets(
                padding = VERTICAL or LEFT,
                typeMaskProvider = mailDefaultTypeMaskProvider)
    }

    fun View.applyWindowInsetsOnDialogFragmentIfNeeded() {
        // A view on a wide screen whose theme sets is_floating_on_wide_device gets no insets.
        // Every other case falls back to the default mail insets.
        if (ViewUtilities.isWideScreen(resources) && context.isFloatingOnWideDevice()) {
            // Do not apply window insets when floating on wide devices.
        } else {
            applyDefaultMailWindowInsets()
        }
    }

    fun View.applyActivityPreferenceWindowInsets() {
        applyWindowInsets(
                padding = TOP or HORIZONTAL,
                consume = true)
    }

    fun RecyclerView.applyPreferenceWindowInsets() {
        applyWindowInsets(padding = BOTTOM)
    }

    private fun Context.isFloatingOnWideDevice(): Boolean {
        // Reads the theme boolean, which is false when unset, and recycles the TypedArray after
        // reading.
        val array = obtainStyledAttributes(intArrayOf(R.attr.is_floating_on_wide_device))
        val floating = array.getBoolean(0, false)
        array.recycle()
        return floating
    }
}
