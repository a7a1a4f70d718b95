/*
 * Downloads one attachment on the thread that runs this Runnable and reports percent progress and
 * completion to a listener on the main thread. Building the task registers a fresh download work
 * in the shared map and cancels an earlier work for the same attachment if it is neither cancelled
 * nor successful. run() proceeds only while its own work is still the registered one, so a newer
 * task for that attachment makes older tasks finish as failed. A file that already exists at the
 * download path counts as success, and nothing is fetched.
 */
package com.zalvono.dsmail.model.data.attachment

import android.os.Handler
import android.os.Looper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.attachment.AttachmentDownloadWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.work.DesktopTimeoutCheckWork
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class AttachmentDownloadTask(
    private val position: Int,
    private val attachment: Attachment,
    private val downloadStatus: ConcurrentHashMap<Attachment, AttachmentDownloadWork>,
    private val downloadAttachmentListener: AttachmentManager.DownloadAttachmentListener?,
    private val completionCallback: Runnable?,
) : Runnable {
    companion object {
        private const val LOG_TAG = "AttachmentDownloadTask"
        private const val START_PROGRESS = 0
        private const val MAX_PROGRESS = 100

        /**
         * Shared by every task, so all listener and callback calls run on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())
    }

    private val workEnvironment: MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
    private val downloadedPath = attachment.pathDownload
    private var disposableDownloadProgress: Disposable? = null
    /**
     * Last posted percentage, used to drop repeated values.
     */
    private var progress: Int? = null

    private val downloadWork: AttachmentDownloadWork?

    init {
        // Posted before registration, so the listener sees 0% as soon as the task is created,
        // before it runs.
        postProgress(START_PROGRESS)
        // compute of ConcurrentHashMap keeps the replacement atomic
        downloadWork = downloadStatus.compute(attachment) { _, work ->
            // cancel old tasks
            if (work?.isCanceled == false && work.isSuccess == false) {
                work.cancel()
            }
            AttachmentDownloadWork(workEnvironment, attachment.identifyInfo, downloadedPath)
        }
    }

    override fun run() {
        // A newer task for the same attachment replaces the map entry, so a mismatch means this
        // task was superseded and reports failure without downloading.
        if (downloadWork == null || downloadWork != downloadStatus[attachment]) {
            postCompletion(isSuccess = false)
            return
        }
        if (File(downloadedPath).exists()) {
            // already downloaded, nothing to fetch
        } else {
            // start download logic
            disposableDownloadProgress = downloadWork.observableProgress.subscribe(
                { value ->
                    postProgress((value * 1.0 / attachment.size * MAX_PROGRESS).toInt().coerceIn(START_PROGRESS, MAX_PROGRESS))
                },
                {
                    LogUtil.e(LOG_TAG, "Encounter error in downloading.", it)
                }
            )

            // The registration is checked again after this call, because another task may replace
            // this one while it runs.
            DesktopTimeoutCheckWork(workEnvironment).doWork()
            if (downloadWork != downloadStatus[attachment]) {
                postCompletion(isSuccess = false)
                return
            }

            downloadWork.doWork()
            // The two-argument remove clears the entry only if it still maps to this work, which
            // leaves a newer task's entry in place.
            downloadStatus.remove(attachment, downloadWork)
            postCompletion(downloadWork.isSuccess)
            return
        }
        // This branch removes the entry whatever work it holds.
        downloadStatus.remove(attachment)
        postCompletion(isSuccess = true)
    }

    /**
     * Takes a percentage from 0 to 100: for example, 512 of 2048 bytes gives 512 / 2048 × 100 =
     * 25.
     */
    private fun postProgress(paramProgress: Int) {
        // skip posting the same progress twice
        if (progress == null || paramProgress != progress) {
            progress = paramProgress
            handler.post { downloadAttachmentListener?.onDownloadProgressChanged(position, paramProgress) }
        }
    }

    /**
     * The listener hears about every finish, but the callback runs only on success; the progress
     * subscription is disposed on the calling thread.
     */
    private fun postCompletion(isSuccess: Boolean) {
        handler.post {
            downloadAttachmentListener?.onDownloadFinished(position)
            if (isSuccess) completionCallback?.run()
        }
        disposableDownloadProgress?.dispose()
        disposableDownloadProgress = null
    }
}
