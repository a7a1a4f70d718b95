/*
 * Copies a local file into the shared Downloads collection through MediaStore and, on success,
 * shows a download notification. onWork picks a MIME type, inserts a pending Downloads row,
 * streams the file from filePath into it, and then clears the pending flag. setAsCompletedDownload
 * runs only if the success flag is still set after that update. onSetResult hands that same flag
 * back as the Boolean result.
 */
package com.zalvono.dsmail.model.work.attachment

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import com.zalvono.sylib.ui3.util.FileInfoHelper
import com.zalvono.sylib.util.IOUtils

import java.io.File

class CopyFileToDownloadWork(
    workEnvironment: WorkEnvironment,
    private val fileName: String,
    private val filePath: String,
    private val notificationType: NotificationType,
) : AbstractWork<Boolean>(workEnvironment) {

    override fun onWork() {
        val contentResolver = workEnvironment.context.contentResolver
        // A null lookup becomes an empty string through orEmpty, so the wildcard fallback below
        // applies.
        var mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(fileName).orEmpty()
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*"
        }
        // This runs after the fallback, so names for which isDat is true always get the generic
        // binary type, whatever the lookup returned.
        if (with(FileUtilities) { fileName.isDat() }) {
            mimeType = "application/octet-stream"
        }
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, fileName)
        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
        values.put(MediaStore.Downloads.MIME_TYPE, mimeType)
        // Keep the entry pending while the file is written, then clear the flag.
        values.put(MediaStore.Downloads.IS_PENDING, 1)
        // A null Uri means the insert was rejected, and the work returns without copying, updating
        // or notifying.
        val uri =
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        uri ?: return
        val outputStream =
            contentResolver.openOutputStream(uri)
        if (outputStream != null) {
            val result = FileUtilities.copy(File(filePath), outputStream)
            setSuccess(result)
        }
        // The ContentValues object is reused, so it is cleared first and the update sends only
        // IS_PENDING.
        values.clear()
        values.put(MediaStore.Downloads.IS_PENDING, 0)
        try {
            contentResolver.update(uri, values, null, null)
        } catch (e: Exception) {
            // A failing update turns an otherwise successful copy into a failure, and this also
            // suppresses the notification.
            setSuccess(false)
        }

        if (isSuccess) {
            setAsCompletedDownload(uri, mimeType)
        }
    }

    private fun setAsCompletedDownload(uri: Uri, mimeType: String) {
        val context = workEnvironment.context
        val contentResolver = context.contentResolver
        var displayName = fileName
        // get filename
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
        // The display name is read back from the provider because MediaStore may store a different
        // name than the one requested. If the query returns no row, the requested fileName is
        // kept.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
            }
            IOUtils.closeSilently(cursor)
        }

        // A null cursor skips the notification.
        if (cursor == null) {
            return
        }

        val mgr = StatusManager.getNotificationDisplayManagerInstance(notificationType)
        mgr.showDownloadNotification(displayName, uri, mimeType)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Boolean>?) {
        workStatusHandler?.setResult(isSuccess)
    }
}
