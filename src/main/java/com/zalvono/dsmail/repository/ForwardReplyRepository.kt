/*
 * Reads and writes a mail account's forward and auto-reply settings and its per-sender custom auto
 * replies. Each remote operation builds a work object for the current mail work environment and
 * suspends until the executor reports back through a continuation handler. The forward-reply
 * settings are also kept locally as a JSON string in the account preferences, converted with one
 * Gson instance. setRemoteAutoReply joins new auto-reply values with the forwarding fields from
 * that local copy before sending them.
 */
package com.zalvono.dsmail.repository

import com.google.gson.Gson
import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.runtime.ResultContinuationStatusHandler
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplyCreateWork
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplyDeleteWork
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplyListWork
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplySetWork
import com.zalvono.dsmail.model.work.autoreply.ForwardReplyGetWork
import com.zalvono.dsmail.model.work.autoreply.ForwardReplySetWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.viewmodel.AutoReplyDisplay
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import kotlinx.coroutines.suspendCancellableCoroutine

object ForwardReplyRepository : IfForwardReplyRepository {

    // region work environment
    private fun getCurrentWorkEnvironment(): MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
    // endregion

    // region forward reply
    override suspend fun getRemoteForwardReply(): Result<ForwardReply> {
        // The environment is looked up on every call, so each request targets whichever account
        // environment StatusManager holds at that moment.
        val forwardReplyGetWork = ForwardReplyGetWork(getCurrentWorkEnvironment())
        return executeWorkWithResult(forwardReplyGetWork)
    }

    override fun getLocalForwardReply(): ForwardReply {
        val forwardReplyJson = AccountPreferenceHelper.getString(KEY_AUTO_REPLY, "")
        // An absent or blank stored string yields ForwardReply.DEFAULT instead of a parse attempt,
        // so a fresh account still gets a usable object.
        return if (!forwardReplyJson.isNullOrBlank())
            gson.fromJson(forwardReplyJson, ForwardReply::class.java)
        else ForwardReply.DEFAULT
    }

    override suspend fun setRemoteForwardReply(forwardReply: ForwardReply): Result<Boolean> {
        val forwardReplySetWork = ForwardReplySetWork(getCurrentWorkEnvironment(), forwardReply)
        return executeWorkWithResult(forwardReplySetWork)
    }

    override suspend fun setRemoteAutoReply(autoReplyDisplay: AutoReplyDisplay): Result<Boolean> {
        // Forwarding enable, address and keep-copy are taken from the locally stored settings
        // rather than fetched remotely, so the local copy must be current or the remote forwarding
        // values get overwritten with older ones.
        val forwardReply = getLocalForwardReply()
        return setRemoteForwardReply(
            ForwardReply(
                autoReplyDisplay, forwardReply.forwardEnable, forwardReply.forwardAddress, forwardReply.forwardKeepCopy
            )
        )
    }

    /**
     * The write uses apply(), which commits to memory at once and to disk in the background; the
     * JSON is stored under the key that getLocalForwardReply reads.
     */
    override fun setLocalForwardReply(workEnvironment: WorkEnvironment, autoReply: ForwardReply) {
        AccountPreferenceHelper.getAccountPreference(workEnvironment)
            .edit()
            .putString(KEY_AUTO_REPLY, gson.toJson(autoReply))
            .apply()
    }
    // endregion

    // region custom auto reply
    override suspend fun listRemoteCustomAutoReplies(): Result<List<CustomAutoReply>> {
        val customAutoReplyListWork = CustomAutoReplyListWork(getCurrentWorkEnvironment())
        return executeWorkWithResult(customAutoReplyListWork)
    }

    override suspend fun deleteRemoteCustomAutoReply(sender: String): Result<Boolean> {
        // The sender string alone identifies which custom auto reply the delete work removes.
        val customAutoReplyDeleteWork = CustomAutoReplyDeleteWork(getCurrentWorkEnvironment(), sender)
        return executeWorkWithResult(customAutoReplyDeleteWork)
    }

    override suspend fun setRemoteCustomAutoReply(customAutoReply: CustomAutoReply): Result<Boolean> {
        val customAutoReplySetWork = CustomAutoReplySetWork(getCurrentWorkEnvironment(), customAutoReply)
        return executeWorkWithResult(customAutoReplySetWork)
    }

    override suspend fun createRemoteCustomAutoReply(customAutoReply: CustomAutoReply): Result<Boolean> {
        val customAutoReplyCreateWork = CustomAutoReplyCreateWork(getCurrentWorkEnvironment(), customAutoReply)
        return executeWorkWithResult(customAutoReplyCreateWork)
    }

    // endregion

    // Runs the work on the executor and resumes the cancellable coroutine with the work's result.
    private suspend fun <ResultType>  executeWorkWithResult(work: AbstractWork<Result<ResultType>>): Result<ResultType> = suspendCancellableCoroutine { continuation ->
        val handler = ResultContinuationStatusHandler(continuation)
        // Creating the task does not run it; execute() starts the work, and the handler resumes
        // the suspended caller with its Result.
        CoroutineWorkExecutorFactory.generateWorkTask(work, handler).execute()
    }

    /**
     * Shared by the local read and write so both use the same preference entry.
     */
    private const val KEY_AUTO_REPLY = "auto_reply"
    private val gson = Gson()
}
