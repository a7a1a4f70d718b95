/*
 * Shows at most one status snackbar at a time on the given view, and uses a priority stored in the
 * snackbar view's tag to decide whether a new message replaces the one on screen. Each public
 * setAs method picks a message string and a duration and then calls showSnackBar. The success and
 * hide states dismiss the current snackbar instead. Action snackbars use the higher priority, so
 * plain status messages cannot push them off the screen while they are shown.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.R

class UpdateIndicatorHelper(private val context: Context, private val appStatusLayer: View) {
    companion object {
        private const val PRIORITY__NORMAL = 100
        private const val PRIORITY__ACTION = 200
    }

    /**
     * Holds the most recently shown snackbar, so the next call can compare priorities with it or
     * dismiss it. setAsNone resets it to null.
     */
    private var currentSnackBar: Snackbar? = null

    private fun setAsNone() {
        currentSnackBar?.dismiss()
        currentSnackBar = null
    }

    private fun showSnackBar(@StringRes stringRes: Int, length: Int, priority: Int = PRIORITY__NORMAL, applyExtraSetting: (Snackbar) -> Unit = {}) {
        // A shown snackbar with a higher priority is kept; otherwise it is replaced
        currentSnackBar?.also { current ->
            if (current.isShown) {
                // A tag that is not an Int counts as priority 0. For example, if an action
                // snackbar (200) is shown and a normal message (100) arrives, 200 > 100, so the
                // call returns and nothing new is shown. Equal priorities replace each other.
                if ((current.view.tag as? Int ?: 0) > priority) return
                current.dismiss()
            }
        }

        // Colors are applied before applyExtraSetting, so the caller's settings, such as the
        // action text color, run after them.
        val snackBar = Snackbar.make(appStatusLayer, stringRes, length)
            .apply { setupSnackBarColor(this) }
        applyExtraSetting.invoke(snackBar)

        // The priority is stored on the view's tag so that a later showSnackBar call can read it
        // back from currentSnackBar.
        snackBar.view.tag = priority

        snackBar.show()
        currentSnackBar = snackBar
    }

    fun setAsNoNetwork() {
        showSnackBar(R.string.update_indicator_status_error_network, Snackbar.LENGTH_SHORT)
    }

    fun setAsUpdating() {
        showSnackBar(R.string.update_indicator_status_updating, Snackbar.LENGTH_INDEFINITE)
    }

    fun setAsFailed() = setAsFailed(R.string.update_indicator_status_failed)

    fun setAsFailed(@StringRes messageId: Int) {
        showSnackBar(messageId, Snackbar.LENGTH_SHORT)
    }

    fun setAsSending() {
        showSnackBar(R.string.sending, Snackbar.LENGTH_LONG)
    }

    fun setAsSaveDraft() {
        showSnackBar(R.string.str_saving_draft, Snackbar.LENGTH_LONG)
    }

    fun setAsHideMessage() {
        setAsNone()
    }

    fun setAsSuccess() {
        setAsNone()
    }

    fun setAsSimpleMessage(@StringRes messageId: Int) {
        showSnackBar(messageId, Snackbar.LENGTH_SHORT)
    }

    fun setAsAction(@StringRes resIdAction: Int, @StringRes resIdDesc: Int, actionCallback: View.OnClickListener) {
        showSnackBar(resIdDesc, Snackbar.LENGTH_LONG, PRIORITY__ACTION) {
            it.setAction(resIdAction, actionCallback)
            it.setActionTextColor(context.resources.getColor(R.color.snackbar_action_text, null))
        }
    }

    private fun setupSnackBarColor(snackBar: Snackbar) {
        val snackBarView = snackBar.view
        val ctx = snackBarView.context

        snackBarView.setBackgroundResource(R.color.snackbar_background)

        // A safe call, so a missing text view only skips the text color change.
        snackBarView.findViewById<TextView>(R.id.snackbar_text)?.also {
            it.setTextColor(ctx.resources.getColor(android.R.color.white, null))
        }
    }
}
