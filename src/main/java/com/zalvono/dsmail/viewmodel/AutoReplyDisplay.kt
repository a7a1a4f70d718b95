/*
 * Auto-reply settings for display, with a check for an inverted date range when both bounds are
 * checked.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDateTime

data class AutoReplyDisplay(
    val replyEnable: Boolean,
    val beginDateTime: LocalDateTime,
    val isBeginChecked: Boolean,
    val endDateTime: LocalDateTime,
    val isEndChecked: Boolean,
    val timeSummary: String,
    val subject: String,
    val message: String,
) {
    /**
     * The defaults use the stored bounds. Begin 10:00 and end 09:00 with both checked gives true,
     * while equal times give false.
     */
    fun isConflictWithDateTime(
        begin: LocalDateTime = beginDateTime,
        end: LocalDateTime = endDateTime,
    ): Boolean {
        return isBeginChecked && isEndChecked && begin > end
    }
}
