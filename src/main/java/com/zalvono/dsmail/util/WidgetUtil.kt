package com.zalvono.dsmail.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zalvono.dsmail.App

object WidgetUtil {
    private const val SOFT_KEYBOARD_MIN_RATIO = 0.25f

    /**
     * Calculate whether a keyboard is open.
     *
     * @return true if a keyboard is open, false for no
     */
    @JvmStatic
    fun calculateIsKeyboardOpen(rootView: View?): Boolean {
        val r = Rect()
        rootView?.getWindowVisibleDisplayFrame(r)
        val rootViewHeight: Int = rootView?.rootView?.height ?: 0
        val visibleHeight = r.bottom - r.top
        // The keyboard counts as open when at most 75% of the root height is visible. With a root
        // of 2000 px, 1400 visible (0.7) means open and 1600 (0.8) means closed. A null view or
        // zero height returns false.
        return rootViewHeight > 0 && visibleHeight * 1f / rootViewHeight <= 1 - SOFT_KEYBOARD_MIN_RATIO
    }

    private fun getInputMethodManager(): InputMethodManager? {
        val context: Context = App.getContext()
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    /**
     * Show or hide the soft keyboard for the given view.
     *
     * @param show      - whether to show the soft keyboard
     * @param focusView - which view to which soft input target
     */
    fun setKeyboardShow(show: Boolean, focusView: View?) {
        if (show) {
            showKeyboard(focusView)
        } else {
            hideKeyboard(focusView)
        }
    }

    fun showKeyboard(focusView: View?) {
        if (null == focusView) {
            return
        }
        getInputMethodManager()?.showSoftInput(focusView, 0)
    }

    fun hideKeyboard(focusView: View?) {
        if (null == focusView) {
            return
        }
        getInputMethodManager()?.hideSoftInputFromWindow(focusView.windowToken, 0)
    }

    /**
     * Simulate a key event to the focus view.
     * The action is both key down and key up.
     */
    fun triggerKeyEvent(focusView: View?, keyCode: Int) {
        // Down is sent before up so the view receives a complete key press.
        focusView?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

        focusView?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    /**
     * Check if hardware keyboard available
     * @return Boolean indicates if hardware keyboard is available
     */
    @JvmStatic
    fun isHardwareKeyboardAvailable(resources: Resources): Boolean {
        return when (resources.configuration.keyboard) {
            // Only KEYBOARD_NOKEYS counts as no hardware keyboard. KEYBOARD_UNDEFINED and every
            // other value count as available.
            Configuration.KEYBOARD_NOKEYS -> {
                false
            }
            else -> {
                true
            }
        }
    }
}
