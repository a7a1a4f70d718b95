/*
 * Tracks upload work handlers that have started but not finished, and lets a caller block until
 * they finish. The two factory methods build status handlers that register their WorkHandler in
 * onPre and unregister it in onPostFinally, so the map holds only uploads still in progress.
 * waitAllComplete takes a snapshot of the running handlers into latchHandlers and waits on a latch
 * sized to that snapshot. notifyCompletedHandler counts the latch down only for handlers in the
 * snapshot, so uploads that start after the wait begins do not hold it open.
 */
package com.zalvono.dsmail.model.attachment

import com.zalvono.dsmail.model.attachment.data.TempAttachment
import com.zalvono.dsmail.model.attachment.data.TempInlineImage
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.work.executor.WorkHandler
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch

class AttachmentUploadTaskManager {
    /**
     * Maps each running handler to its temp attachment id. Inline-image uploads are stored with
     * null.
     */
    private val handlerMap = hashMapOf<WorkHandler, UUID?>()
    private var latch: CountDownLatch? = null

    /**
     * Handlers counted in [latch].
     */
    private val latchHandlers = HashSet<WorkHandler>()

    fun waitAllComplete() {
        synchronized(this) {
            // A second caller waiting at the same time reuses the existing latch and takes no new
            // snapshot. Example: with two running handlers the latch starts at 2 and opens after
            // both finish; with none it starts at 0 and await returns at once.
            if (latch == null) {
                latchHandlers.clear()
                latchHandlers.addAll(handlerMap.keys)
                latch = CountDownLatch(latchHandlers.size)
            }
        }
        try {
            latch?.await()
        } catch (e: InterruptedException) {
            LogUtil.e(LOG_TAG, "waitAllComplete interrupted", e)
        }
        // The latch is cleared so the next call takes a fresh snapshot.
        latch = null
    }

    fun isInUnCompletedHandler(tempId: UUID): Boolean {
        // Returns true while an upload for this temp id is still registered. Inline-image entries
        // hold null, so they never match.
        return handlerMap.containsValue(tempId)
    }

    fun recordUnCompletedHandler(handler: WorkHandler, tempAttachmentId: UUID?) {
        synchronized(this) {
            // A handler that has already completed is not recorded, so the map only gains handlers
            // that are still running.
            if (!handler.isComplete) {
                handlerMap[handler] = tempAttachmentId
            }
        }
    }

    fun notifyCompletedHandler(handler: WorkHandler) {
        synchronized(this) {
            handlerMap.remove(handler)
            // Only a handler counted when the wait began counts down.
            if (latchHandlers.remove(handler)) {
                latch?.countDown()
            }
        }
    }

    fun getUploadAttachmentHandler(
        tempAttachment: TempAttachment,
        onUploaded: (TempAttachment) -> Unit
    ): WorkStatusHandler<TempAttachment> = object : SimpleWorkStatusHandler<TempAttachment>() {
        override fun onPre() {
            super.onPre()
            workHandler?.let { recordUnCompletedHandler(it, tempAttachment.tempId) }
        }

        override fun onPostResult(result: TempAttachment?) {
            super.onPostResult(result)
            result?.let {
                onUploaded(it)
            }
        }

        override fun onPostFinally() {
            super.onPostFinally()
            workHandler?.let { notifyCompletedHandler(it) }
        }
    }

    fun getUploadInlineImageHandler(
        tempFile: File? = null,
        onUploaded: (TempInlineImage) -> Unit
    ): WorkStatusHandler<TempInlineImage> = object : SimpleWorkStatusHandler<TempInlineImage>() {
        override fun onPre() {
            super.onPre()
            workHandler?.let { recordUnCompletedHandler(it, null) }
        }

        override fun onPostResult(result: TempInlineImage?) {
            super.onPostResult(result)
            result?.let {
                onUploaded(it)
            }
        }

        override fun onPostFinally() {
            super.onPostFinally()
            workHandler?.let { notifyCompletedHandler(it) }
            // If the temp file cannot be deleted now, it is scheduled for deletion when the JVM
            // exits.
            tempFile?.apply { if (!tempFile.delete()) deleteOnExit() }
        }
    }

    companion object {
        const val LOG_TAG = "TaskHandlerHelper"
    }
}
