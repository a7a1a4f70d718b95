/*
 * Read-only state snapshot where every field but autoReplyDisplay has a default, so a new state
 * starts loading, empty, with saving disabled.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.autoreply.CustomAutoReply

data class AutoReplyUIState(
    val autoReplyDisplay: AutoReplyDisplay,
    val isLoading: Boolean = true,
    val customAutoReplyList: List<CustomAutoReply> = emptyList(),
    val uiStateEventList: List<AutoReplyUIStateEvent> = emptyList(),
    val isSaveButtonEnabled: Boolean = false
)
