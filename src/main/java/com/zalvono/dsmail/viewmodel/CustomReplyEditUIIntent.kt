/*
 * Sealed set of intents for editing one custom auto-reply: entering update or create mode, field
 * edits, save, delete, and a check before leaving.
 */
package com.zalvono.dsmail.viewmodel

sealed class CustomReplyEditUIIntent {
    /**
     * Both mode-entry intents carry the list of senders already in use, as plain strings.
     */
    data class RequestItemUpdate(val existedSenderList: List<String>) : CustomReplyEditUIIntent()
    data class RequestItemCreate(val existedSenderList: List<String>) : CustomReplyEditUIIntent()
    data class OnSenderChanged(val sender: String) : CustomReplyEditUIIntent()
    data class OnSubjectChanged(val subject: String) : CustomReplyEditUIIntent()
    data class OnMessageChanged(val message: String) : CustomReplyEditUIIntent()
    data object UpdateItem : CustomReplyEditUIIntent()
    data object CreateItem : CustomReplyEditUIIntent()
    data object RequestItemDelete : CustomReplyEditUIIntent()

    data object CheckBeforeLeave : CustomReplyEditUIIntent()
}
