/*
 * Maps a popup-menu item id to a summary action and forwards it to the listener, so an implementer
 * only has to supply the listener.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import com.zalvono.dsmail.R

interface AISummaryActionHandler {
    val aISummaryActionListener: AISummaryActionListener

    /**
     * An id outside the five known menu entries yields null, and then nothing is forwarded.
     */
    fun triggerAction(menuItemId: Int) {
        when (menuItemId) {
            R.id.ai_summary_brief_action -> SummaryAction.Generate(SummaryType.Brief)
            R.id.ai_summary_detailed_action -> SummaryAction.Generate(SummaryType.Detailed)
            R.id.ai_summary_next_step_action -> SummaryAction.Generate(SummaryType.NextStep)
            R.id.ai_summary_copy_action -> SummaryAction.Copy
            R.id.ai_summary_delete_action -> SummaryAction.Delete
            else -> null
        }?.let {
            aISummaryActionListener.onAISummaryActionClick(it)
        }
    }
}
