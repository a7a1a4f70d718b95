/*
 * Starts attachment web API work: uploading inline images, stickers and attachments, converting
 * files into links, and downloading inline images. Each method builds a work object on the current
 * mail work environment and wraps it in a coroutine work task with the caller's status handler. It
 * starts the task at once, so results arrive only through that handler. Only inline image
 * downloads run on their own pool of five threads; every other request uses execute().
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.attachment.data.TempAttachment
import com.zalvono.dsmail.model.attachment.data.TempInlineImage
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.attachment.AttachmentConvertLinkWork
import com.zalvono.dsmail.model.work.attachment.AttachmentUploadInlineWork
import com.zalvono.dsmail.model.work.attachment.AttachmentUploadStickerWork
import com.zalvono.dsmail.model.work.attachment.AttachmentUploadWork
import com.zalvono.dsmail.model.work.attachment.InlineImageDownloadWork
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AttachmentRequestHelper {

    /**
     * A getter, not a stored value, so each request uses whatever environment StatusManager holds
     * at that moment.
     */
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    fun requestToUploadInlineImage(fileInfo: FileInfo, statusHandler: WorkStatusHandler<TempInlineImage>?) {
        val work = AttachmentUploadInlineWork(workEnvironment, fileInfo)
        CoroutineWorkExecutorFactory.generateWorkTask(work, statusHandler).execute()
    }

    fun requestToUploadSticker(sticker: Sticker, statusHandler: WorkStatusHandler<TempInlineImage>?) {
        val work = AttachmentUploadStickerWork(workEnvironment, sticker)
        CoroutineWorkExecutorFactory.generateWorkTask(work, statusHandler).execute()
    }

    fun requestToUploadAttachment(
        tempId: UUID,
        fileInfo: FileInfo,
        fromMail: String,
        statusHandler: WorkStatusHandler<TempAttachment>?
    ) {
        val work = AttachmentUploadWork(workEnvironment, tempId, fileInfo, fromMail)
        CoroutineWorkExecutorFactory.generateWorkTask(work, statusHandler).execute()
    }

    /**
     * Unlike the other uploads, this returns the started work object so the caller keeps a
     * reference to it. The handler receives a map from each FileInfo to a String.
     */
    fun requestToUploadAttachmentWithLink(
        fileInfoList: List<FileInfo>,
        statusHandler: WorkStatusHandler<Map<FileInfo, String>>
    ): AttachmentConvertLinkWork {
        val work = AttachmentConvertLinkWork(workEnvironment, fileInfoList)
        CoroutineWorkExecutorFactory.generateWorkTask(work, statusHandler).execute()
        return work
    }

    /**
     * Shared by all inline image downloads. At most five run at once; further downloads wait for a
     * free thread.
     */
    private val INLINE_IMAGE_EXECUTOR: ExecutorService = Executors.newFixedThreadPool(5)

    fun requestToDownloadInlineImage(
        imageUrl: String,
        targetFile: File,
        workStatusHandler: WorkStatusHandler<Unit>?
    ) {
        // The task is handed to INLINE_IMAGE_EXECUTOR rather than started with execute().
        InlineImageDownloadWork(workEnvironment, imageUrl, targetFile)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, workStatusHandler) }
            .executeOnExecutor(INLINE_IMAGE_EXECUTOR)
    }
}
