/*
 * Tracks upload work handlers that have started but not finished, and lets a caller block until
 * they are done. Handlers built by the two factory methods register in onPre and unregister in
 * onPostFinally. waitAllComplete copies the currently registered handlers into a latch and waits
 * until each of them reports completion. Handlers registered after that copy are not waited for by
 * that call.
 */
package com.zalvono.dsmail.model.data.attachment

import com.zalvono.dsmail.model.data.inlineimage.TempInlineImage
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.work.executor.WorkHandler
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * A helper class for [WorkStatusHandler] initialization and count the completion of all [WorkStatusHandler].
 */
class TaskHandlerHelper {

    /**
     * Non-null only while a waitAllComplete call is waiting; its count matches latchHandlers.
     */
    private var latch: CountDownLatch? = null

    /**
     * Handlers counted in [latch].
     */
    private val latchHandlers = HashSet<WorkHandler>()

    fun waitAllComplete() {
        synchronized(this) {
            // A second waiter that arrives at the same time reuses the existing latch and keeps
            // the copied set; with no registered handlers the count is zero and await returns at
            // once.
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
        // Cleared so the next call takes a fresh copy of the registered handlers.
        latch = null
    }

    /**
     * True while an upload for that temp attachment id is registered and has not finished.
     */
    fun isInUnCompletedHandler(tempId: UUID): Boolean {
        return handlerMap.containsValue(tempId)
    }

    /**
     * Handlers that are already complete are skipped, so they never count toward a later latch;
     * inline image uploads are recorded with a null id.
     */
    fun recordUnCompletedHandler(handler: WorkHandler, tempAttachmentId: UUID?) {
        synchronized(this) {
            if (!handler.isComplete) {
                handlerMap.put(handler, tempAttachmentId)
            }
        }
    }

    /**
     * Counts down only for handlers in the copied set, so a repeated notice or a handler outside
     * the set cannot release waiters early.
     */
    fun notifyCompletedHandler(handler: WorkHandler) {
        synchronized(this) {
            handlerMap.remove(handler)
            if (latchHandlers.remove(handler)) {
                latch?.countDown()
            }
        }
    }

    /**
     * List of handler status, record handler with their corresponding [TempAttachment.tempId].
     */
    private val handlerMap = HashMap<WorkHandler, UUID?>()

    fun getUploadAttachmentHandler(tempAttachment: TempAttachment, onUploaded: (TempAttachment) -> Unit): WorkStatusHandler<TempAttachment> {
        val handler = object : SimpleWorkStatusHandler<TempAttachment>() {
            override fun onPre() {
                super.onPre()
                // If workHandler is null, nothing is recorded and nothing is waited for.
                workHandler?.let { recordUnCompletedHandler(it, tempAttachment.tempId) }
            }

            override fun onPostResult(result: TempAttachment?) {
                super.onPostResult(result)
                // onUploaded runs only when a non-null result arrives.
                result?.let(onUploaded)
            }

            override fun onPostFinally() {
                super.onPostFinally()
                workHandler?.let { notifyCompletedHandler(it) }
            }
        }
        return handler
    }

    fun getUploadInlineImageHandler(tempFile: File? = null, onUploaded: (TempInlineImage) -> Unit): WorkStatusHandler<TempInlineImage> {
        val handler = object : SimpleWorkStatusHandler<TempInlineImage>() {
            override fun onPre() {
                super.onPre()
                workHandler?.let { recordUnCompletedHandler(it, null) }
            }

            override fun onPostResult(result: TempInlineImage?) {
                super.onPostResult(result)
                result?.let(onUploaded)
            }

            override fun onPostFinally() {
                super.onPostFinally()
                workHandler?.let { notifyCompletedHandler(it) }
                // The temp file is deleted after every attempt, whether or not it succeeded; if
                // the delete fails, the file is deleted when the JVM exits.
                if (tempFile?.delete() == false) {
                    tempFile.deleteOnExit()
                }
            }
        }
        return handler
    }

    companion object {
        const val LOG_TAG = "TaskHandlerHelper"
    }
}
