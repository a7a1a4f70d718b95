/*
 * Runs one attachment download as a Runnable and reports its progress and outcome to a listener on
 * the main thread. Construction registers a fresh download work for the attachment in the shared
 * downloadStatus map and aborts any unfinished earlier one, so the most recently constructed task
 * owns the entry. run first checks that it still owns the entry, then skips the download when the
 * file already exists. Otherwise it subscribes to byte progress, runs the work, and removes the
 * entry only if it still holds it. postCompletion also disposes the progress subscription.
 */
package com.zalvono.dsmail.model.attachment

import android.os.Handler
import android.os.Looper

import com.zalvono.dsmail.model.attachment.data.Attachment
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
                             private val completionCallback: Runnable?) : Runnable {
  private val workEnvironment: MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
  private val downloadedPath: String = attachment.pathDownload
  private val downloadWork: AttachmentDownloadWork?
  private var progress: Int? = null
  private var disposableDownloadProgress: Disposable? = null

  init {
    postProgress(START_PROGRESS)
    // compute is atomic per key, so only one of two tasks built at the same time for the same
    // attachment keeps its work in the map. The other task finds a different work there when run
    // checks.
    downloadWork = downloadStatus.compute(attachment) { _, currentWork ->
      if (currentWork != null && !currentWork.isCanceled && !currentWork.isSuccess) {
        currentWork.abort()
      }
      return@compute AttachmentDownloadWork(
              workEnvironment, attachment.identifyInfo,
              downloadedPath)
    }
  }

  override fun run() {
    // If a newer task has replaced this work, the run stops without downloading and without
    // calling completionCallback.
    if (downloadWork == null || downloadWork != downloadStatus.get(attachment)) {
      postCompletion(false)
      return
    }

    if (File(downloadedPath).exists()) {
      downloadStatus.remove(attachment)
      postCompletion(true)
      return
    }
    val observableProgress = downloadWork.observableProgress
    disposableDownloadProgress = observableProgress.subscribe(
            { bytesDownloaded ->
              val currentProgress = 1.0 * bytesDownloaded / attachment.size
              val transferredProgress = (currentProgress * MAX_PROGRESS).toInt().coerceIn(START_PROGRESS, MAX_PROGRESS)
              postProgress(transferredProgress)
            },
            { throwable -> LogUtil.e(
                    LOG_TAG, "Encounter error in downloading.", throwable) }
    )
    DesktopTimeoutCheckWork(workEnvironment).doWork()
    // The entry is checked again after the timeout check, because another task may have replaced
    // it while that check ran.
    if (downloadWork != downloadStatus.get(attachment)) {
      postCompletion(false)
      return
    }
    downloadWork.doWork()
    // The two-argument remove deletes the entry only while it still maps to this work, so a newer
    // task's work is left in place.
    downloadStatus.remove(attachment, downloadWork)
    postCompletion(downloadWork.isSuccess)
  }

  private fun postProgress(newProgress: Int) {
    // Repeated values are dropped, so the listener receives each percentage only once.
    if (progress == null || newProgress != progress) {
      progress = newProgress
      handler.post {
        downloadAttachmentListener?.onDownloadProgressChanged(position, newProgress)
      }
    }
  }

  private fun postCompletion(success: Boolean) {
    // onDownloadFinished is called on every outcome, but completionCallback runs only on success.
    handler.post {
      downloadAttachmentListener?.onDownloadFinished(position)
      if (success) {
        completionCallback?.run()
      }
    }
    disposableDownloadProgress?.dispose()
    disposableDownloadProgress = null
  }

  companion object {
    private val handler = Handler(Looper.getMainLooper())

    private const val LOG_TAG = "AttachmentDownloadTask"

    private const val MAX_PROGRESS = 100
    private const val START_PROGRESS = 0
  }

}
