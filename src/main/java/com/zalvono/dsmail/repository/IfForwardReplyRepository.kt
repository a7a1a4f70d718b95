/*
 * Declares the contract for forward and auto-reply settings. A local copy is read synchronously
 * and stored together with a WorkEnvironment. Every remote read or write is a suspend function
 * returning Result, so callers get success or failure as a value.
 */
package com.zalvono.dsmail.repository

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.viewmodel.AutoReplyDisplay
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

interface IfForwardReplyRepository {

    fun getLocalForwardReply(): ForwardReply

    suspend fun getRemoteForwardReply(): Result<ForwardReply>

    suspend fun setRemoteAutoReply(autoReplyDisplay: AutoReplyDisplay): Result<Boolean>

    suspend fun setRemoteForwardReply(forwardReply: ForwardReply): Result<Boolean>

    fun setLocalForwardReply(workEnvironment: WorkEnvironment, autoReply: ForwardReply)

    suspend fun listRemoteCustomAutoReplies(): Result<List<CustomAutoReply>>

    /**
     * Deletion identifies a custom auto-reply by its sender string alone.
     */
    suspend fun deleteRemoteCustomAutoReply(sender: String): Result<Boolean>

    suspend fun createRemoteCustomAutoReply(customAutoReply: CustomAutoReply): Result<Boolean>

    suspend fun setRemoteCustomAutoReply(customAutoReply: CustomAutoReply): Result<Boolean>
}
