/*
 * Callback interface for a stop click on an AI summary.
 */
package com.zalvono.dsmail.adapters.multiplemessage

interface AISummaryStopClickListener {
    fun onAISummaryStopClick()
}
