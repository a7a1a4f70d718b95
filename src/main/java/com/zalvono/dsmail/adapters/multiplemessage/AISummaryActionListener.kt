/*
 * Receives the summary action picked from the menu.
 */
package com.zalvono.dsmail.adapters.multiplemessage

interface AISummaryActionListener {
    fun onAISummaryActionClick(action: SummaryAction)
}
