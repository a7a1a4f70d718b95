/*
 * Callback for toggling whether the summary is expanded.
 */
package com.zalvono.dsmail.adapters.multiplemessage

interface AISummaryExpandListener {
    fun onAISummaryToggleExpand()
}
