/*
 * Queues draft save and send jobs and turns a failed draft request into a user-facing failure
 * notice. Each request method builds a work object with the current mail work environment, wraps
 * it in a coroutine work task along with the caller's handler, and starts it on one shared
 * single-thread executor, so draft jobs are taken up one at a time in the order they were
 * requested. showDraftRequestFail sorts the exception into a private error type and uses it, with
 * the request type, to pick a title, build a message from the interpreted cause plus a save-draft
 * hint, and choose the mailbox to open. It then passes all of these to the app state manager.
 */
package com.zalvono.dsmail.util.request

import android.content.Context
import android.os.Bundle

import com.zalvono.dsmail.App
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork
import com.zalvono.dsmail.model.work.draft.DraftSendComplexWork
import com.zalvono.dsmail.model.work.draft.DraftSendWork
import com.zalvono.dsmail.model.work.draft.LocalDraftProxyWork
import com.zalvono.dsmail.net.exception.AttachmentNotUploadedException
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import java.util.concurrent.Executors

object DraftRequestHelper {
    /**
     * Shared by all three request methods, so a send queued after a save only starts once the
     * save's task has been taken off this one thread.
     */
    private val DRAFT_EXECUTOR = Executors.newSingleThreadExecutor()
    /**
     * A getter rather than a stored value, so every request reads the environment instance that
     * StatusManager holds at call time instead of one captured when the object was first touched.
     */
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    /**
     * Saves the composing message as a draft. The nullable handler is passed through unchanged and
     * is typed to the same LocalDraftProxyWork result as the composing-message send.
     */
    @JvmStatic
    fun requestToSaveDraft(
        composingMessage: ComposingMessage,
        workStatusHandler: WorkStatusHandler<LocalDraftProxyWork.Result?>?
    ) {
        DraftSaveComplexWork(
            workEnvironment,
            composingMessage
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, workStatusHandler) }
            .executeOnExecutor(DRAFT_EXECUTOR)
    }

    /**
     * remoteSavedDraftId, isToSendDraftDirectly and scheduleSecond go straight to
     * DraftSendComplexWork without any checks here, so their meaning and valid ranges are decided
     * by that work.
     */
    @JvmStatic
    fun requestToSendDraft(
        composingMessage: ComposingMessage,
        remoteSavedDraftId: Long?,
        isToSendDraftDirectly: Boolean,
        scheduleSecond: Int,
        workStatusHandler: WorkStatusHandler<LocalDraftProxyWork.Result?>?
    ) {
        DraftSendComplexWork(
            workEnvironment,
            composingMessage,
            remoteSavedDraftId,
            isToSendDraftDirectly,
            scheduleSecond
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, workStatusHandler) }
            .executeOnExecutor(DRAFT_EXECUTOR)
    }

    /**
     * Sends a draft that is already stored, identified only by its id, with the ids of the
     * mailboxes to copy it into. Its handler receives a Long, not the proxy result the
     * composing-message overload uses.
     */
    @JvmStatic
    fun requestToSendDraft(
        draftId: Long,
        copyToMailboxIdList: List<Int>,
        workStatusHandler: WorkStatusHandler<Long>
    ) {
        DraftSendWork(workEnvironment, draftId, copyToMailboxIdList)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, workStatusHandler) }
            .executeOnExecutor(DRAFT_EXECUTOR)
    }

    /**
     * Every part of the notice comes from the exception and the request type. mayInsertLocalDraft
     * only changes the outcome for a WebApiErrorException whose code is neither non-retryable nor
     * a save-a-draft code. For such a code on a SEND request, true yields the local-draft hint and
     * the drafts mailbox, and false yields the server-draft hint and the same mailbox.
     */
    @JvmStatic
    fun showDraftRequestFail(
        exception: Exception,
        draftRequestType: DraftRequestType,
        mayInsertLocalDraft: Boolean,
        alwaysShowOnBackground: Boolean
    ) {
        val draftRequestErrorType: DraftRequestErrorType = DraftRequestErrorType.parse(exception, mayInsertLocalDraft)
        val errorMessageTitle: Int = interpretErrorMessageTitle(exception, draftRequestType)
        val errorMessage: String = interpretErrorMessage(exception, draftRequestErrorType, draftRequestType)
        val navigateMailboxId: Int = interpretNavigateMailboxId(draftRequestErrorType, draftRequestType)
        val bundle: Bundle = LaunchUtils.generateBundle(navigateMailboxId)

        // The current message is hidden before the failure is posted as a MAIL notification
        // carrying the bundle built from the chosen mailbox id.
        AppStateManager.getInstance().apply {
            hideMessage()
            setAsComplexFailed(
                errorMessageTitle,
                errorMessage,
                alwaysShowOnBackground,
                NotificationType.MAIL,
                bundle
            )
        }
    }

    /**
     * Only a WebApiErrorException that is not a network error gets the request type's own title.
     * Any other exception, and any network-level web API error, gets the generic connection-failed
     * title.
     */
    private fun interpretErrorMessageTitle(
        exception: Exception,
        draftRequestType: DraftRequestType
    ): Int {
        val errorMessageTitle: Int = if (exception !is WebApiErrorException || exception.isNetworkError) {
            R.string.error_conn_failed
        } else {
            draftRequestType.errorMessageTitle
        }
        return errorMessageTitle
    }

    /**
     * Built by concatenation. The interpreted cause is added only for a WebApiErrorException, and
     * the hint is added after a newline whenever one exists. When neither applies, an empty string
     * is returned.
     */
    private fun interpretErrorMessage(
        exception: Exception,
        errorType: DraftRequestErrorType,
        draftRequestType: DraftRequestType
    ): String {
        var errorMessage = ""

        if (isToShowErrorCause(exception)) {
            val context: Context = App.getContext()
            val mpExceptionInterpreter = MailPlusExceptionInterpreter(context)
            val interpretedErrorMessage: String = mpExceptionInterpreter.interpreteException(exception)
            errorMessage += interpretedErrorMessage
        }

        val saveDraftMessage: String? = interpretSaveDraftMessage(errorType, draftRequestType)
        if (saveDraftMessage != null) {
            errorMessage += "\n$saveDraftMessage"
        }

        return errorMessage
    }

    /**
     * The early return gives null only for FAIL_CANNOT_RETRY and skips the string lookup.
     * SUCCESS_NOT_SURE uses the request type's own hint, so SCHEDULE_SEND resolves to
     * hint_schedule_message_success_not_sure.
     */
    private fun interpretSaveDraftMessage(
        errorType: DraftRequestErrorType,
        draftRequestType: DraftRequestType
    ): String? {
        val saveDraftMessageRes: Int = when (errorType) {
            DraftRequestErrorType.FAIL_CANNOT_RETRY -> return null
            DraftRequestErrorType.FAIL_CAN_RETRY_AND_SAVE_DRAFT ->
                R.string.hint_save_as_draft
            DraftRequestErrorType.FAIL_CAN_RETRY_AND_SAVE_LOCAL_DRAFT ->
                R.string.hint_save_as_local_draft
            DraftRequestErrorType.SUCCESS_NOT_SURE ->
                draftRequestType.successNotSureMessage
        }

        return App.getContext().getString(saveDraftMessageRes)
    }

    /**
     * Uses the same type test that sends parse into its error-code branches.
     */
    private fun isToShowErrorCause(exception: Exception): Boolean {
        return exception is WebApiErrorException
    }

    // Special mailbox id to navigate to from the failure message
    private fun interpretNavigateMailboxId(
        errorType: DraftRequestErrorType,
        draftRequestType: DraftRequestType
    ): Int {
        // An uncertain outcome points away from drafts only for a send: SCHEDULE_SEND opens the
        // schedule mailbox and SEND opens the sent mailbox. SAVE and all three failure types open
        // drafts, so SUCCESS_NOT_SURE with SAVE still gives DRAFTS_ID.
        val navigateMailboxId: Int

        if (errorType == DraftRequestErrorType.SUCCESS_NOT_SURE && draftRequestType != DraftRequestType.SAVE) {
            navigateMailboxId = if (draftRequestType == DraftRequestType.SCHEDULE_SEND) {
                MailboxInfo.SCHEDULE_ID
            } else {
                MailboxInfo.SENT_ID
            }
        } else {
            navigateMailboxId = MailboxInfo.DRAFTS_ID
        }

        return navigateMailboxId
    }

    /**
     * Public so that callers of showDraftRequestFail can name the request that failed. The first
     * resource is the title for non-network web API errors, and the second is the hint for an
     * uncertain outcome.
     */
    enum class DraftRequestType(val errorMessageTitle: Int, val successNotSureMessage: Int) {
        SAVE(R.string.save_draft_fail, R.string.hint_save_draft_success_not_sure),
        SEND(R.string.send_message_fail, R.string.hint_send_message_success_not_sure),
        SCHEDULE_SEND(R.string.schedule_message_fail, R.string.hint_schedule_message_success_not_sure)
    }

    private enum class DraftRequestErrorType {
        FAIL_CANNOT_RETRY,
        FAIL_CAN_RETRY_AND_SAVE_DRAFT,
        FAIL_CAN_RETRY_AND_SAVE_LOCAL_DRAFT,
        SUCCESS_NOT_SURE;

        companion object {
            /**
             * AttachmentNotUploadedException is tested before WebApiErrorException. Among error
             * codes, the non-retryable check runs first, so a code matching both checks gives
             * FAIL_CANNOT_RETRY. Codes matching neither check become a local-draft failure only
             * when mayInsertLocalDraft is true. Every other exception type maps to
             * SUCCESS_NOT_SURE.
             */
            fun parse(exception: Exception, mayInsertLocalDraft: Boolean): DraftRequestErrorType {
                return if (exception is AttachmentNotUploadedException) {
                    FAIL_CAN_RETRY_AND_SAVE_LOCAL_DRAFT
                } else if (exception is WebApiErrorException) {
                    val code: Int = exception.webApiError.errorCode
                    if (ApiBaseMailClientRequest.isErrorCanNotRetry(code)) {
                        FAIL_CANNOT_RETRY
                    } else if (ApiBaseMailClientRequest.isErrorWithSaveADraft(code)) {
                        FAIL_CAN_RETRY_AND_SAVE_DRAFT
                    } else {
                        if (mayInsertLocalDraft) {
                            FAIL_CAN_RETRY_AND_SAVE_LOCAL_DRAFT
                        } else {
                            FAIL_CAN_RETRY_AND_SAVE_DRAFT
                        }
                    }
                } else {
                    SUCCESS_NOT_SURE
                }
            }
        }
    }
}
