/*
 * Sealed set of inputs for editing auto-replies, so an exhaustive when over it must handle every
 * case; data objects signal a bare event, while data classes carry the edited text, flag or date.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

sealed class AutoReplyUIIntent {
    data object RefreshCustomReplyList : AutoReplyUIIntent()

    data class OnSubjectChanged(val subject: String) : AutoReplyUIIntent()
    data class OnMessageChanged(val message: String) : AutoReplyUIIntent()

    data class EnableAutoReply(val enable: Boolean) : AutoReplyUIIntent()

    data object ToggleCustomBeginTime : AutoReplyUIIntent()
    data object ToggleCustomEndTime : AutoReplyUIIntent()

    data object OnBeginDateClicked : AutoReplyUIIntent()
    data object OnEndDateClicked : AutoReplyUIIntent()

    /**
     * LocalDate holds only a calendar date, with no time of day or time zone.
     */
    data class OnBeginDatePicked(val localDate: LocalDate) : AutoReplyUIIntent()
    data class OnEndDatePicked(val localDate: LocalDate) : AutoReplyUIIntent()

    data object SaveAutoReply : AutoReplyUIIntent()

    data object CheckBeforeLeave : AutoReplyUIIntent()

    data class DeleteCustomReply(val sender: String) : AutoReplyUIIntent()
}
