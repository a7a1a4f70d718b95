/*
 * Wraps a draft-saving work so that a local copy of the draft can be kept when the server does not
 * take it. onWork can insert a local draft, and it runs the wrapped work only when every file is
 * uploaded. It then either deletes the local copy or looks up the local copy's thread preview.
 * Every outcome, including failure, is written into one Result, and the status handler receives
 * that Result.
 */
package com.zalvono.dsmail.model.work.draft

import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.composer.LocalDraftInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.net.exception.AttachmentNotUploadedException
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.AbstractProxyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.io.File

abstract class LocalDraftProxyWork(
        workEnvironment: WorkEnvironment,
        private val composingMessage: ComposingMessage,
        private val shouldInsertLocalDraft: Boolean
) : AbstractProxyWork<LocalDraftProxyWork.Result>(workEnvironment) {

    /**
     * Filled in by onWork and handed to the status handler by onSetResult.
     */
    private val result: Result = Result()

    private val context: Context
        get() = workEnvironment.context

    override fun onWork() {
        val originalMessage = composingMessage.originalMessage
        val referTo = composingMessage.referTo

        // Without insertion, localDraftInfo is null. The local message and thread ids then stay 0,
        // and no local thread is deleted or looked up.
        val localDraftInfo = if (shouldInsertLocalDraft) {
            MessageUtils.insertLocalDraftFromMessage(context, composingMessage)
        } else {
            null
        }

        val isAllFilesUploaded = composingMessage.isAllFilesUploaded
        // While files are still pending, the wrapped work is not run, so the result carries no
        // remote draft id and no attachments.
        if (isAllFilesUploaded) {
            super.onWork()
        }

        val attachmentList = if (isAllFilesUploaded) {
            (baseWork as? BaseSaveDraftWork<*>)?.getDraftSaveWorkResult()?.attachmentList
        } else {
            null
        } ?: listOf<Attachment>()

        // True only when the message being edited was not already a local draft.
        result.isLocalDraftCreated = !originalMessage.isLocalDraft
        result.isLocalDraftExist = true
        result.localDraftMessageId = localDraftInfo?.messageId ?: 0
        result.localDraftThreadId = localDraftInfo?.threadId ?: 0
        result.remoteDraftMessageId = if (isAllFilesUploaded) {
            remoteDraftId
        } else {
            0
        }
        result.attachmentList = attachmentList
        result.referToId = referTo

        val isSuccess = isAllFilesUploaded && baseWork.isSuccess
        // A failed save whose API error code still counts as saving a draft gets the same cleanup
        // as a success, but setSuccess still receives false.
        if (isSuccess || doesSaveADraft()) {
            // The draft is kept on the server, so the local copy is no longer needed
            deleteLocalAttachmentFolder()
            localDraftInfo?.let { ThreadUtils.deleteThread(context, listOf(localDraftInfo.threadId)) }
            result.isLocalDraftExist = false
        } else {
            val localDraftMessageThreadPreview = localDraftInfo?.let {
                ThreadUtils.queryMessageThreadPreviewByThreadId(context, with(LocalDraftInfo) { it.toBaseThreadInfo() })
            }

            // If no preview is found, the local draft is reported as absent even though it may
            // have been inserted.
            if (localDraftMessageThreadPreview != null) {
                result.localDraftThread = localDraftMessageThreadPreview
            } else {
                result.isLocalDraftExist = false
            }
        }
        // A pending upload is reported as AttachmentNotUploadedException instead of any error from
        // the wrapped work.
        result.exception = if (isAllFilesUploaded) {
            baseWork.exception
        } else {
            AttachmentNotUploadedException()
        }

        setSuccess(isSuccess)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Result>?) {
        workStatusHandler?.result = result
    }

    /**
     * Left empty because errors are passed on through Result.exception.
     */
    override fun onSetException(workStatusHandler: WorkStatusHandler<Result>?) {}

    private fun doesSaveADraft(): Boolean {
        // Only a WebApiErrorException carries an API error code; any other exception, or no
        // exception, gives false.
        val exception = baseWork.exception
        if (exception is WebApiErrorException) {
            val apiErrorCode = exception.webApiError.errorCode
            return ApiBaseMailClientRequest.isErrorWithSaveADraft(apiErrorCode)
        }

        return false
    }

    /**
     * Supplied by subclasses, and read only when all files were uploaded.
     */
    abstract val remoteDraftId: Long

    private fun deleteLocalAttachmentFolder() {
        val localAttachmentFolderName = composingMessage.localAttachmentFolderName
        if (localAttachmentFolderName != null) {
            val localFilesDir = Common.getLocalAttachmentFilesDir(context)
            FileUtilities.removeDirRecursively(File(localFilesDir, localAttachmentFolderName))
        }
    }

    /**
     * Mutable holder for the outcome; each field keeps its empty, false or 0 default until onWork
     * sets it.
     */
    class Result {
        var isLocalDraftCreated: Boolean = false
        var isLocalDraftExist: Boolean = false
        var localDraftThread: MessageThreadPreview? = null
        var localDraftMessageId: Long = 0
        var localDraftThreadId: Long = 0
        var remoteDraftMessageId: Long = 0
        var referToId: Long = 0
        var exception: Exception? = null
        var attachmentList : List<Attachment> = emptyList()

        val isWithException: Boolean
            get() = exception != null
    }

}
