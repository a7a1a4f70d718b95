/*
 * Copies an attachment file into the public Downloads folder, then registers the copy with the
 * system DownloadManager as a finished download. Success is set only when the destination file
 * exists after the copy, and onSetResult passes that flag to the handler.
 */
package com.zalvono.dsmail.model.work.attachment

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.dsmail.util.file.UniqueFileNameGenerator
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import com.zalvono.sylib.ui3.util.FileInfoHelper
import java.io.File

class CopyFileToDownloadFolderWork(
    workEnvironment: WorkEnvironment,
    private val fileName: String,
    private val filePath: String
) : AbstractWork<Boolean?>(
    workEnvironment
) {
    override fun onWork() {
        val downloadFolder = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        // The return value of mkdirs is not checked, because mkdirs also returns false when the
        // folder already exists.
        downloadFolder.mkdirs()

        val generator = UniqueFileNameGenerator(downloadFolder, fileName)
        val srcFile = File(filePath)
        // The destination is chosen by the generator from the Downloads folder and the requested
        // fileName, not taken directly from fileName.
        val dstFile = generator.determineUniqueFile()

        FileUtilities.copy(srcFile, dstFile)

        // The return value of the copy call is not used. Success depends only on whether the
        // destination file exists afterwards.
        if (dstFile.exists()) {
            setSuccess(true)

            setAsCompletedDownload(dstFile)
        }
    }

    override fun onSetResult(handler: WorkStatusHandler<Boolean?>?) {
        if (handler == null) return
        handler.setResult(isSuccess)
    }

    private fun setAsCompletedDownload(dstFile: File) {
        val context = this.workEnvironment.context

        val path = dstFile.path
        val name = dstFile.name
        var mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(fileName).orEmpty()

        val description = context.getString(R.string.attachment_from)
        val finalType = if (TextUtils.isEmpty(mimeType)) "*/*" else mimeType

        // If the download service is unavailable, the safe cast yields null and registration is
        // skipped without affecting success. The two true arguments mark the file as
        // media-scannable and ask for a completion notification.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        downloadManager?.addCompletedDownload(
            name,
            description,
            true,
            finalType, path,
            dstFile.length(),
            true
        )
    }
}
