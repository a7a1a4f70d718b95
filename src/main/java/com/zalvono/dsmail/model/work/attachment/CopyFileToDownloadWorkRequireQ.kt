/*
 * Saves an attachment into the MediaStore Downloads collection on Android Q and later. It inserts
 * a pending Downloads row and streams the source file into it. It then clears the pending flag
 * and, after a successful copy, reads back the stored display name to post a download notification
 * through the shared notification display manager. onSetResult hands the success flag to the
 * handler.
 */
package com.zalvono.dsmail.model.work.attachment

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import com.zalvono.sylib.ui3.util.FileInfoHelper
import com.zalvono.sylib.util.IOUtils
import java.io.File

@RequiresApi(api = Build.VERSION_CODES.Q)
class CopyFileToDownloadWorkRequireQ(
    workEnvironment: WorkEnvironment,
    private val fileName: String,
    private val filePath: String
) : AbstractWork<Boolean?>(
    workEnvironment
) {
    override fun onWork() {
        val context = this.workEnvironment.context
        val resolver = context.contentResolver

        var mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(fileName).orEmpty()
        val mime = if (TextUtils.isEmpty(mimeType)) "*/*" else mimeType

        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.TITLE, fileName)
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mime)
            // An IS_PENDING value of 1 keeps the row hidden from other apps while bytes are
            // written. It is reset to 0 after the copy attempt.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }

        // Copy file
        val downloadUri = resolver.insert(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues
        ) ?: return
        // If insert returned null, the work has already returned with success unset. If this
        // stream is null, the copy is skipped but the row is still marked not pending below.
        val outputStream = resolver.openOutputStream(downloadUri)
        if (outputStream != null) {
            val srcFile = File(filePath)
            val success = FileUtilities.copy(srcFile, outputStream)
            setSuccess(success)
        }

        // Clearing the values first means the update changes only IS_PENDING and leaves the title,
        // name and MIME type as inserted.
        contentValues.clear()
        contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(downloadUri, contentValues, null, null)

        // isSuccess is true only if the copy reported success, so a failed or skipped copy posts
        // no notification.
        if (isSuccess) {
            setAsCompletedDownload(downloadUri, mime)
        }
    }

    override fun onSetResult(handler: WorkStatusHandler<Boolean?>?) {
        if (handler == null) return
        handler.setResult(isSuccess)
    }

    /**
     * Look up the display name of the downloaded file
     * and show download notification.
     */
    private fun setAsCompletedDownload(downloadUri: Uri, mimeType: String) {
        val context = this.workEnvironment.context
        val resolver = context.contentResolver

        // Download title
        var displayName: String = fileName
        // The name is read back because MediaStore can store the entry under a different name than
        // requested. fileName stays if no row is found. A null cursor ends the method without any
        // notification.
        val cursor = resolver.query(
            downloadUri,
            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
            null, null, null
        ) ?: return
        if (cursor.moveToFirst()) {
            val idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            displayName = cursor.getString(idx)
        }
        IOUtils.closeSilently(cursor)

        // Show download notification
        StatusManager.getNotificationDisplayManagerInstance()
            .showDownloadNotification(displayName, downloadUri, mimeType)
    }
}
