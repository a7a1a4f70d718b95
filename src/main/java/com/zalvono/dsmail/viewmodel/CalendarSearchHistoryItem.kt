/*
 * Calendar search history rows: either a past search text shown with a colored highlight, or one
 * clear-all entry.
 */
package com.zalvono.dsmail.viewmodel

import android.text.SpannableString
import android.text.style.ForegroundColorSpan

sealed interface CalendarSearchHistoryItem {
    data class SearchHistory(val text: String, private val highlightStart: Int, private val highlightEnd: Int): CalendarSearchHistoryItem {
        fun toHighlightSpannable(highlightColor: Int): SpannableString {
            return SpannableString(text).apply {
                // Both offsets index into text; setSpan throws if start is after end or either one
                // is past the text length.
                setSpan(ForegroundColorSpan(highlightColor), highlightStart, highlightEnd, 0)
            }
        }
    }
    data object ClearAll : CalendarSearchHistoryItem
}
