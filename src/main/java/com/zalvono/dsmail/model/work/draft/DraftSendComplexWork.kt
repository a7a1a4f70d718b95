/*
 * Sends a composing message through LocalDraftProxyWork by choosing one of three send works at
 * construction and returning it from getBaseWork. Building an instance also passes the signature
 * type from SignatureUtils to FirebaseEventUtil.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal class DraftSendComplexWork(
    workEnvironment: WorkEnvironment,
    composingMessage: ComposingMessage,
    remoteSavedDraftId: Long?,
    isToSendDraftDirectly: Boolean,
    scheduleSecond: Int = ApiDraft.NO_SCHEDULE_TIME
) : LocalDraftProxyWork(workEnvironment, composingMessage, remoteSavedDraftId == null) {

    private val baseWork: AbstractWork<Long?>

    init {
        // The order matters. A direct send needs a remote draft id; otherwise an id from either
        // source means set-then-send, and only a message with no id at all is created and sent.
        // For example, remoteSavedDraftId 42 with isToSendDraftDirectly false picks
        // DraftSetAndSendWork.
        baseWork = if (isToSendDraftDirectly) {
            // Throws IllegalStateException at construction when a direct send is requested without
            // an id; it also smart-casts the id to Long for the call below.
            checkNotNull(remoteSavedDraftId)
            val copyToMailboxIdList = composingMessage.copyToMailboxIdList
            DraftSendWork(workEnvironment, remoteSavedDraftId, copyToMailboxIdList, scheduleSecond)
        } else if (remoteSavedDraftId != null || composingMessage.isWithDraftId) {
            DraftSetAndSendWork(workEnvironment, composingMessage, remoteSavedDraftId, scheduleSecond)
        } else {
            DraftCreateAndSendWork(workEnvironment, composingMessage, scheduleSecond)
        }

        recordSignature()
    }

    private fun recordSignature() {
        val type = SignatureUtils.querySignatureType()
        FirebaseEventUtil.logSignatureType(type)
    }

    /**
     * Only a base work that implements HasResultMessageId reports an id; any other yields 0.
     */
    override val remoteDraftId: Long
        get() = when (baseWork) {
            is HasResultMessageId -> baseWork.resultMessageId
            else -> 0
        }

    override fun getBaseWork(): AbstractWork<*> = baseWork
}
