package com.zalvono.dsmail.widget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.setTextColorRes
import com.zalvono.sylibx.ui.style.InsetsHelper

class SnackbarHelper private constructor(private val anchorView: View) {

    private val context: Context
        get() = anchorView.context

    private var currentSnackBar: Snackbar? = null

    fun dismissSnackBar() {
        currentSnackBar?.dismiss()
        currentSnackBar = null
    }

    fun dismissSnackBar(snackBar: Snackbar?) {
        snackBar?.dismiss()
        // Clear the tracked reference only when it matches, so dismissing an older snackbar keeps
        // the newer one reachable.
        if (currentSnackBar == snackBar) {
            currentSnackBar = null
        }
    }

    private fun showSnackBar(
        string: String,
        length: Int,
        priority: Int,
        applyExtraSetting: (Snackbar) -> Unit = {},
    ): Snackbar? {
        // check if there is a more important snackbar currently shown
        currentSnackBar?.run {
            // The priority is read from the shown snackbar's view tag, and a non-Int tag counts as
            // 0. Only a strictly higher priority blocks, so equal priority replaces it and a
            // hidden snackbar never blocks.
            if (this.isShown && this.view.tag.let { if (it is Int) it else 0 } > priority) {
                return null
            }
        }

        currentSnackBar = Snackbar.make(anchorView, string, length).apply {
            // Horizontal window insets become margins, keeping the snackbar clear of side system
            // bars.
            with(InsetsHelper) {
                view.applyWindowInsets(
                    InsetsHelper.Direction.HORIZONTAL,
                    InsetsHelper.Mode.MARGIN
                )
            }
            setupBackground(this)
            setupDescription(this)
            setupAction(this)
            applyExtraSetting(this)

            // The tag must be set before show() so the next call can compare against it.
            view.tag = priority
            show()
        }

        // Never null here; null is returned only when a higher-priority snackbar blocked this one.
        return currentSnackBar!!
    }

    private fun showSnackBar(
        stringRes: Int,
        length: Int,
        priority: Int,
        applyExtraSetting: (Snackbar) -> Unit = {},
    ): Snackbar? {
        val string = context.getString(stringRes)
        return showSnackBar(string, length, priority, applyExtraSetting)
    }

    /**
     * To show the 'status message'
     * It has the lowest priority and is only shown when no message or action snackbar is visible.
     */
    fun showStatus(message: String, length: Int) {
        showSnackBar(message, length, PRIORITY_STATUS)
    }

    fun showStatus(messageId: Int, length: Int) = showSnackBar(messageId, length, PRIORITY_STATUS)

    /**
     * To show the 'simple message'. (text only)
     * The message replaces a shown 'status message' or 'simple message',
     * but is not shown while an 'action' snackbar is visible.
     *
     * With highPriority == true it gets the same priority as an 'action' snackbar.
     */
    fun showSimpleMessage(messageId: Int, highPriority: Boolean = false) {
        // highPriority gives 100 + 100 = 200, equal to PRIORITY_SIMPLE_ACTION, so this message and
        // an action can replace each other.
        showSnackBar(
            messageId,
            Snackbar.LENGTH_SHORT,
            PRIORITY_SIMPLE_MESSAGE.let { if (highPriority) it + 100 else it }
        )
    }

    /**
     * To show the 'simple action'
     * Shown immediately, replacing any shown 'status message', 'simple message' or previous 'simple action'.
     */
    fun showAction(
        resIdAction: Int,
        resIdDesc: Int,
        length: Int,
        actionCallback: View.OnClickListener?,
    ) {
        showAction(resIdAction, context.getString(resIdDesc), length, actionCallback)
    }

    fun showAction(
        resIdAction: Int,
        desc: String,
        length: Int,
        actionCallback: View.OnClickListener?,
    ): Snackbar? = showSnackBar(desc, length, PRIORITY_SIMPLE_ACTION) { it.setAction(resIdAction, actionCallback) }

    private fun setupBackground(newSnackBar: Snackbar) {
        newSnackBar.view.setBackgroundResource(R.drawable.snackbar_background)
    }

    private fun setupDescription(snackBar: Snackbar) {
        val view = snackBar.view
        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
            setTextAppearance(R.style.LF8)
            setTextColorRes(R.color.LC4)
        }
    }

    private fun setupAction(snackBar: Snackbar) {
        val view = snackBar.view

        val resources = view.context.resources
        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.apply {
            setTextAppearance(R.style.LF7)
            setTextColorRes(R.color.AC1)

            layoutParams = (layoutParams as? LinearLayout.LayoutParams)?.apply {
                marginStart =
                    resources.getDimensionPixelSize(R.dimen.snackbar_action_text_margin_start)
            }
        }
    }

    companion object {
        fun generateInstance(appStatusLayer: View): SnackbarHelper {
            return SnackbarHelper(appStatusLayer)
        }

        /**
         * The ordering status 0 < simple message 100 < action 200 decides which snackbar may
         * replace a shown one.
         */
        private const val PRIORITY_STATUS = 0
        private const val PRIORITY_SIMPLE_ACTION = 200
        private const val PRIORITY_SIMPLE_MESSAGE = 100
    }
}
