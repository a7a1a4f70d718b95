/*
 * Downloads a calendar event attachment to a local cache path and can then copy it to the
 * Downloads folder. checkToDownloadFileToCache returns at once when the cached file already exists
 * or when there is no network. Otherwise it streams the attachment URL into a temporary file on an
 * IO dispatcher and renames that file onto the cache path. Back on the main coroutine, it reports
 * success by whether the cache file now exists. saveFileToExternal runs after that check and
 * copies the cached file only when the check succeeds.
 */
package com.zalvono.dsmail.model.calendar

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.util.IOUtils
import com.zalvono.sylib.util.NetworkUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 專門用來下載行事曆附件的物件
 */
object CalendarSynoAttachmentHelper {
    private const val LOG_TAG: String = "CalendarSynoAttachmentHelper"
    /**
     * Gets the context from App on every access instead of keeping it in a field.
     */
    private val context: Context get() = App.getContext()

    /**
     * onFinish runs whether or not the download and copy happen, so it signals completion, not
     * success.
     */
    fun saveFileToExternal(attachment: CalendarEventAttachment, onFinish: () -> Unit) {
        checkToDownloadFileToCache(attachment) { isSuccess ->
            if (isSuccess) {
                FileUtilities.copyFileToDownloadFolder(
                        CalendarEventAttachment.getDisplayName(attachment),
                        CalendarEventAttachment.getPathDownload(attachment),
                        null,
                        NotificationType.CALENDAR
                )
            }
            onFinish()
        }
    }

    /**
     * onFinish runs on the caller's thread in the cached and offline cases, and on the main thread
     * after a real download.
     */
    fun checkToDownloadFileToCache(attachment: CalendarEventAttachment, onFinish: (Boolean) -> Unit) {
        val downloadFile = File(CalendarEventAttachment.getPathDownload(attachment))
        if (downloadFile.exists()) {
            // A cache hit touches the attachment folder through the cache manager and then reports
            // success without using the network.
            StatusManager.getCacheManagerInstance().touchCalendarAttachmentFolder(attachment)
            onFinish(true)
            return
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            showDownloadFail()
            onFinish(false)
            return
        }
        val downloadUrl = URL(attachment.propertyValue)
        // MainScope runs on the main dispatcher, so the toast and callback after await run on the
        // main thread, while the IO block does the download.
        MainScope().launch {
            // await suspends until the IO block ends. Failures are caught inside the block, so
            // await returns normally when a download fails.
            async(Dispatchers.IO) {
                downloadFile.parentFile?.mkdirs()
                var input: InputStream? = null
                var output: OutputStream? = null
                var tempFile: File? = null
                try {
                    val urlConnection = downloadUrl.openConnection()
                    urlConnection.connect()
                    input = BufferedInputStream(downloadUrl.openStream())
                    // Not in the hash directory: the provider opens the first file it lists there.
                    tempFile = File.createTempFile("download", null, downloadFile.parentFile?.parentFile)
                    output = FileOutputStream(tempFile)
                    // Copies the data in 1024-byte chunks until read returns -1 at the end of the
                    // stream.
                    val data = ByteArray(1024)
                    var count: Int
                    while (input.read(data).also { count = it } != -1) {
                        output.write(data, 0, count)
                    }
                    output.flush()
                    output.close()
                    // The rename moves the finished file onto the cache path, after which the
                    // delete in finally finds nothing. If the rename fails, finally deletes the
                    // temp file and the check below reports failure.
                    tempFile.renameTo(downloadFile)
                } catch (e: Exception) {
                    // A partial download stays in a temporary file that is deleted, so the file
                    // existing means a finished download.
                    // Both the check below and the cached-file check above rely on this.
                    tempFile?.delete()
                    Log.e(LOG_TAG, "Download file failed", e)
                } finally {
                    IOUtils.closeSilently(output)
                    IOUtils.closeSilently(input)
                    tempFile?.delete()
                }
            }.await()

            // Success depends only on whether the cache file exists after the IO block.
            if (downloadFile.exists()) {
                onFinish(true)
            } else {
                showDownloadFail()
                onFinish(false)
            }
        }
    }

    private fun showDownloadFail() {
        Toast.makeText(context, R.string.error_download_attachment_failed, Toast.LENGTH_SHORT).show()
    }
}
