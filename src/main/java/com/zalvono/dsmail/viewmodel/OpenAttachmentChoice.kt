/*
 * Handles a yes/no choice about an attachment. On confirm it queues an OpenFile event built from
 * the attachment's open URI and display name; on decline it queues nothing.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment

internal class OpenAttachmentChoice(
    private val attachment: CalendarEventAttachment,
    private val model: CalendarEventDetailViewModel,
) : (Boolean) -> Unit {
    override fun invoke(confirm: Boolean) {
        val events = mutableListOf<CalendarEventDetailUiStateEvent>()
        if (confirm) {
            events.add(
                CalendarEventDetailUiStateEvent.OpenFile(
                    CalendarEventAttachment.getOpenUri(attachment),
                    CalendarEventAttachment.getDisplayName(attachment),
                ),
            )
        }
        // Runs on both answers, so isProcessing is cleared even when the list is empty.
        model.updateUiState(
            AppendUiStateEvents(events),
        )
    }
}
