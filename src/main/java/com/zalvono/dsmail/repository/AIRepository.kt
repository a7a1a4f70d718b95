/*
 * Stores per-account AI flags and recent translation languages in preferences, and runs every AI
 * request as a work object whose outcome resumes a suspended coroutine. The writing helpers,
 * summary generators and remote summary get, set and delete each build a work from the current
 * mail work environment. Each one then passes that work to executeWorkWithResult, which suspends
 * until the status handler resumes with a Result. Local summaries are queried, inserted and
 * deleted through the content resolver. canUseAI needs both stored flags to be true, and each flag
 * reads as false when it is absent.
 */
package com.zalvono.dsmail.repository

import android.content.SharedPreferences
import com.zalvono.dsmail.App
import com.zalvono.dsmail.adapters.multiplemessage.SummaryType
import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.runtime.ResultContinuationStatusHandler
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.ai.AICompletionWork
import com.zalvono.dsmail.model.work.ai.AISummaryCreateWork
import com.zalvono.dsmail.model.work.ai.AISummaryDeleteWork
import com.zalvono.dsmail.model.work.ai.AISummaryGetWork
import com.zalvono.dsmail.model.work.ai.AISummarySetWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.request.ai.AICustomArgs
import com.zalvono.dsmail.net.request.ai.AILanguage
import com.zalvono.dsmail.providers.ai.AISummaryColumns
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("TooManyFunctions")
object AIRepository {
    private const val KEY_HAS_AI_CONSOLE_PERMISSION = "has_ai_console_permission"
    private const val KEY_AI_ENABLED = "ai_enabled"
    private const val KEY_AI_LANGUAGE = "ai_language"
    private const val MAX_RECENT_AI_LANGUAGES = 3
    /**
     * The getter runs on every access, so each work is built with the environment that
     * StatusManager returns at call time, not one captured when the object was first used.
     */
    private val mailWorkEnvironment: MailWorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    /**
     * This reads false when the key was never written, so AI stays unavailable until permission
     * has been stored.
     */
    val hasAIConsolePermission: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY_HAS_AI_CONSOLE_PERMISSION, false)

    fun setAIConsolePermissionToLocal(
        hasAIConsolePermission: Boolean,
        workEnvironment: WorkEnvironment
    ) {
        // The write goes to the preferences of the given workEnvironment. The getters instead read
        // through AccountPreferenceHelper without an environment argument.
        val editor: SharedPreferences.Editor =
            AccountPreferenceHelper.getAccountPreference(workEnvironment).edit()
        editor.putBoolean(KEY_HAS_AI_CONSOLE_PERMISSION, hasAIConsolePermission)
        // apply updates the in-memory preferences at once and persists them in the background, so
        // this call does not block on disk.
        editor.apply()
    }

    fun setAIEnabledToLocal(
        canUseAI: Boolean,
        workEnvironment: WorkEnvironment
    ) {
        val e: SharedPreferences.Editor =
            AccountPreferenceHelper.getAccountPreference(workEnvironment).edit()
        e.putBoolean(KEY_AI_ENABLED, canUseAI)
        e.apply()
    }

    /**
     * JvmStatic lets Java callers use AIRepository.canUseAI() directly. Both the enabled flag and
     * the console permission must be true, and each defaults to false.
     */
    @JvmStatic
    fun canUseAI(): Boolean =
        AccountPreferenceHelper.getBoolean(KEY_AI_ENABLED, false) && hasAIConsolePermission

    /**
     * The list is kept most-recent-first with no duplicates and at most three entries. For
     * example, with stored [FR, DE, ES], choosing DE gives [DE, FR, ES]. Choosing IT then gives
     * [IT, FR, DE, ES], which is cut to [IT, FR, DE]. The remove step matches on AILanguage
     * equality.
     */
    fun setLocalRecentAILanguage(language: AILanguage) {
        val languages = getLocalRecentAILanguages().toMutableList()
        languages.remove(language)
        languages.add(0, language)
        AccountPreferenceHelper.putList(KEY_AI_LANGUAGE, languages.take(MAX_RECENT_AI_LANGUAGES))
    }

    fun getLocalRecentAILanguages(): List<AILanguage> =
        AccountPreferenceHelper.getList(KEY_AI_LANGUAGE, AILanguage::class.java)

    /**
     * Each writing helper below follows the same pattern: it picks an AICompletionWork factory for
     * the operation, passes the current environment, and returns the work's Result.
     */
    suspend fun executeCustomInstruction(aiCustomArgs: AICustomArgs): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForCustomInstruction(mailWorkEnvironment, aiCustomArgs)
        return executeWorkWithResult(work)
    }

    suspend fun changeToneFormal(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForChangeToneFormal(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun changeToneCasual(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForChangeToneCasual(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun makeShorter(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForMakeShorter(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun makeLonger(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForMakeLonger(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun improveWriting(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForImproveWriting(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun fixGrammar(content: String): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForFixGrammar(mailWorkEnvironment, content)
        return executeWorkWithResult(work)
    }

    suspend fun smartCompose(aiCustomArgs: AICustomArgs): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForSmartCompose(mailWorkEnvironment, aiCustomArgs)
        return executeWorkWithResult(work)
    }

    suspend fun smartReply(aiCustomArgs: AICustomArgs): Result<AIResultDisplayInfo> {
        val work = AICompletionWork.generateForSmartReply(mailWorkEnvironment, aiCustomArgs)
        return executeWorkWithResult(work)
    }

    suspend fun translateTo(content: String, language: AILanguage): Result<AIResultDisplayInfo> {
        val work =
            AICompletionWork.generateForTranslate(mailWorkEnvironment, content, language)
        return executeWorkWithResult(work)
    }


    suspend fun generateSummary(
        messagesData: String,
        summaryType: SummaryType
    ): Result<AIResultDisplayInfo> {
        // The when has no else branch, so it must cover every SummaryType, and each branch builds
        // a different AISummaryCreateWork.
        return when (summaryType) {
            SummaryType.Brief -> briefSummary(messagesData)
            SummaryType.Detailed -> detailedSummary(messagesData)
            SummaryType.NextStep -> {
                // The SMTP account list is read only for NextStep, and each entry is converted
                // with toString before it is passed to the action-points work.
                val smtpAccountList =
                    StatusManager.getAccountManagerInstance().smtpAccountList
                        .map { it.toString() }
                actionPointsSummary(messagesData, smtpAccountList)
            }
        }
    }

    private suspend fun briefSummary(messagesData: String): Result<AIResultDisplayInfo> {
        val work = AISummaryCreateWork.generateForSummaryBrief(mailWorkEnvironment, messagesData)
        return executeWorkWithResult(work)
    }

    private suspend fun detailedSummary(messagesData: String): Result<AIResultDisplayInfo> {
        val work = AISummaryCreateWork.generateForSummaryDetailed(mailWorkEnvironment, messagesData)
        return executeWorkWithResult(work)
    }

    private suspend fun actionPointsSummary(
        messagesData: String,
        smtpAccountList: List<String>
    ): Result<AIResultDisplayInfo> {
        val work = AISummaryCreateWork.generateForSummaryActionPoints(
            mailWorkEnvironment,
            messagesData,
            smtpAccountList
        )
        return executeWorkWithResult(work)
    }


    /**
     * The remote summary calls return only the Boolean that their work produces. They do not read
     * or write the local summary store.
     */
    suspend fun getRemoteAISummary(
        threadId: Long,
        conversationMode: Boolean
    ): Result<Boolean> {
        val work = AISummaryGetWork(mailWorkEnvironment, threadId, conversationMode)
        return executeWorkWithResult(work)
    }

    suspend fun setRemoteAISummary(
        aiSummary: AISummary,
        conversationMode: Boolean
    ): Result<Boolean> {
        val work = AISummarySetWork(mailWorkEnvironment, aiSummary, conversationMode)
        return executeWorkWithResult(work)
    }

    suspend fun deleteRemoteAISummary(
        threadId: Long,
        conversationMode: Boolean
    ): Result<Boolean> {
        val work = AISummaryDeleteWork(mailWorkEnvironment, threadId, conversationMode)
        return executeWorkWithResult(work)
    }

    /**
     * The lambda converts the cursor into an AISummary. The nullable return type lets a lookup
     * produce no summary.
     */
    fun getLocalAISummary(threadId: Long): AISummary? {
        val aiSummaryUri = AISummaryColumns.getContentUriByThreadID(threadId)
        val context = App.getContext()
        return CommonDbUtil.queryData(context, aiSummaryUri) {
            AISummary.convertCursorToAISummary(it)
        }
    }

    fun setLocalAISummary(aiSummary: AISummary) {
        // The insert targets the table URI rather than the per-thread URI that the query and
        // delete use, so the thread comes from the content values.
        val aiSummaryUri = AISummaryColumns.CONTENT_URI
        val context = App.getContext()
        context.contentResolver.insert(aiSummaryUri, aiSummary.convertToContentValues())
    }

    fun deleteLocalAISummary(threadId: Long) {
        val aiSummaryUri = AISummaryColumns.getContentUriByThreadID(threadId)
        val context = App.getContext()
        // With a null selection and null arguments, every row addressed by the thread-specific URI
        // is deleted.
        context.contentResolver.delete(aiSummaryUri, null, null)
    }

    // Runs the work and suspends until its status handler resumes with the result.
    private suspend fun <ResultType> executeWorkWithResult(
        work: AbstractWork<Result<ResultType>>
    ): Result<ResultType> =
        suspendCancellableCoroutine { c ->
            val handler = ResultContinuationStatusHandler(c)
            // The handler wraps the continuation, so the Result that the work reports through its
            // status handler becomes this function's return value.
            val task = CoroutineWorkExecutorFactory.generateWorkTask(work, handler)
            // The task starts inside the suspend block after the handler exists, so even a work
            // that finishes quickly has a continuation to resume.
            task.execute()
        }
}
