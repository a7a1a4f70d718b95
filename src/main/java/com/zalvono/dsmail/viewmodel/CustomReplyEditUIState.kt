/*
 * Immutable snapshot of the custom auto-reply edit screen, holding the reply, mode and loading
 * flags, and queued UI events.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.autoreply.CustomAutoReply

data class CustomReplyEditUIState(
    val isCreateMode: Boolean,
    val isLoading: Boolean,
    val customAutoReply: CustomAutoReply,
    val isDoneButtonEnabled: Boolean = false,
    val uiStateEventList: List<CustomReplyEditUIStateEvent> = emptyList()
) {
    companion object {
        /**
         * Starting value: update mode, not loading, a reply of three empty strings, done button
         * disabled, no events.
         */
        val DEFAULT = CustomReplyEditUIState(
            isCreateMode = false,
            isLoading = false,
            customAutoReply = CustomAutoReply("", "", "")
        )
    }
}
