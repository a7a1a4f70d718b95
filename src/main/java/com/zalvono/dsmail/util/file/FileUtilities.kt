/*
 * Holds file helpers for copying through a 2048-byte buffer, turning Base64 text into a temp file,
 * creating timestamp-named files in the cache or attachment folders, measuring and deleting
 * directory trees, and copying an attachment to the download folder. Most methods report failure
 * by returning false, null or zero after logging, rather than by throwing. The download copy runs
 * as background work on the attachment executor, and an error dialog is shown on the given
 * activity only when that work fails.
 */
package com.zalvono.dsmail.util.file

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.isValidForDialog
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.attachment.CopyFileToDownloadWork
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateUtilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.util.IOUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtilities {
    private const val LOG_TAG = "FileUtilities"
    /**
     * Size of the byte buffer used for each read in the stream copy.
     */
    private const val SYSTEM_BUFFER_SIZE = 2048

    /**
     * Copy a file to another file using buffered streams
     *
     * @param src Source file
     * @param dst Destination file
     */
    @JvmStatic
    fun copy(src: File, dst: File): Boolean {
        var success = false
        try {
            // If the destination cannot be opened, the FileNotFoundException is logged and false
            // is returned; otherwise the stream is passed on and closed by the overload below.
            val bw = BufferedOutputStream(FileOutputStream(dst))

            return copy(src, bw)
        } catch (e: FileNotFoundException) {
            LogUtil.logPrivacyError(LOG_TAG, "copy failed.", e)
        }

        return success
    }

    /**
     * Copy a file to an OutputStream, closing the stream afterwards
     *
     * @param src Source file
     * @param outputStream OutputStream
     */
    fun copy(src: File, outputStream: OutputStream): Boolean {
        var success = false
        var bufferedInputStream: BufferedInputStream? = null
        try {
            val buffer = ByteArray(SYSTEM_BUFFER_SIZE)

            bufferedInputStream = BufferedInputStream(FileInputStream(src))
            var read: Int
            // read may return fewer bytes than the buffer holds, so only the first read bytes are
            // written; -1 marks the end of the source.
            while ((bufferedInputStream.read(buffer, 0, SYSTEM_BUFFER_SIZE).also { read = it }) != -1) {
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()

            success = true
        } catch (e: IOException) {
            LogUtil.logPrivacyError(LOG_TAG, "copy failed.", e)
        } finally {
            IOUtils.closeSilently(bufferedInputStream)
            // The caller's stream is closed here even on success, so it cannot be written to after
            // this call.
            IOUtils.closeSilently(outputStream)
        }

        return success
    }

    /**
     * Convert Base64 string to temp file
     *
     * @param context Context
     * @param base64DataString Base64 String data
     * @return Temp file
     */
    fun convertToTempFile(context: Context, base64DataString: String): File? {
        val tmpFolder: File = Common.getCacheDir(context)

        var fos: FileOutputStream? = null
        var tmpFile: File? = null

        val fileData: ByteArray
        try {
            // NO_WRAP decoding; malformed input returns null before any file is created.
            fileData = Base64.decode(base64DataString, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            LogUtil.logPrivacyError(LOG_TAG, "convertToTempFile Base64.decode failed.", e)
            return null
        }

        try {
            // createTempFile picks a name not yet used in the cache folder, built from the given
            // prefix and suffix.
            tmpFile = File.createTempFile(
                "DSmail.", ".tmp",
                tmpFolder
            )

            fos = FileOutputStream(tmpFile)

            fos.write(fileData)
        } catch (e: IOException) {
            LogUtil.logPrivacyError(LOG_TAG, "convertToTempFile failed.", e)
            // On a write error the stream is closed before the partial file is deleted, and null
            // is returned; closing again in finally goes through closeSilently.
            IOUtils.closeSilently(fos)
            tmpFile?.delete()
            tmpFile = null
        } finally {
            IOUtils.closeSilently(fos)
        }

        return tmpFile
    }

    @JvmStatic
    fun createFileOnMessageAttachmentFolder(context: Context, attachmentFolder: String, extension: String): File {
        val folder = File(Common.getLocalAttachmentFilesDir(context), attachmentFolder)
        // mkdirs is a no-op when the folder already exists, and its result is not checked.
        folder.mkdirs()
        return createUniqueFileInFolderByNow(folder, extension)
    }

    @JvmStatic
    fun createTempFileByNowOnPackageCache(context: Context, extension: String): File {
        val folder: File = Common.getCacheDir(context)
        return createUniqueFileInFolderByNow(folder, extension)
    }

    private fun createUniqueFileInFolderByNow(folder: File, extension: String): File {
        // The name is the current timestamp followed by the extension exactly as passed;
        // UniqueFileNameGenerator turns it into a File in the given folder.
        val fileName = DateUtilities.nowTimestampString + extension
        val generator = UniqueFileNameGenerator(folder, fileName)
        return generator.determineUniqueFile()
    }

    @JvmStatic
    fun dirSize(dir: File): Long {
        var result: Long = 0
        // Returns 0 for a missing path or a plain file; listFiles returns null on an I/O error,
        // which is logged and also yields 0.
        if (dir.exists() && dir.isDirectory) {
            val fileList = dir.listFiles()
            if (fileList == null) {
                LogUtil.e(LOG_TAG, "fileList is null when getting dirSize.")
                return result
            }
            for (file in fileList) {
                // Recursive call if it's a directory
                if (file.isDirectory) {
                    // Nested folders add their whole subtree, so the result is the byte total of
                    // every file below dir.
                    result += dirSize(file)
                } else {
                    // Sum the file size in bytes
                    result += file.length()
                }
            }
        }
        return result // return the total size
    }

    @JvmStatic
    fun removeFile(file: File): Long {
        var releasedSpace: Long = 0

        if (file.exists() && file.isFile) {
            // Length is read before deleting; returns 0 for a missing path or a directory.
            releasedSpace = file.length()
            file.delete()
        }

        return releasedSpace
    }

    @JvmStatic
    @JvmOverloads
    fun removeDirRecursively(dir: File, excludeChildren: List<String> = emptyList()): Long {
        var hadExcluded = false
        var releasedSpace: Long = 0

        if (dir.exists() && dir.isDirectory) {
            val fileList = dir.listFiles()
            if (fileList == null) {
                LogUtil.e(LOG_TAG, "fileList is null when removeDirRecursively.")
                return releasedSpace
            }

            for (file in fileList) {
                val fileName = file.name
                // Exclusions match only direct children of the top dir, because the recursive call
                // passes the default empty list.
                if (excludeChildren.contains(fileName)) {
                    hadExcluded = true
                    continue
                }

                if (file.isDirectory) {
                    releasedSpace += removeDirRecursively(file)
                } else {
                    releasedSpace += file.length()
                    file.delete()
                }
            }

            // The folder itself is deleted only when nothing was excluded: with children a.txt of
            // 10 bytes and an excluded "keep", the result is 10 and dir stays.
            if (!hadExcluded) {
                dir.delete()
            }
        }

        return releasedSpace
    }

    @Throws(IllegalArgumentException::class, SecurityException::class)
    @JvmStatic
    fun touchIfExists(file: File) {
        if (file.exists()) {
            // Only refreshes the modification time of an existing file; a missing file is not
            // created.
            file.setLastModified(System.currentTimeMillis())
        }
    }

    fun isFileExists(path: String): Boolean {
        val file = File(path)

        return file.exists()
    }

    @JvmStatic
    fun copyFileToDownloadFolder(fileName: String, filePath: String, activity: Activity?, notificationType: NotificationType) {
        val work = CopyFileToDownloadWork(
            StatusManager.getMailWorkEnvironmentInstance(),
            fileName,
            filePath,
            notificationType
        )
        // The copy runs in the background, so this returns before the file is written.
        executeCopyFileToDownloadWork(work, activity)
    }

    fun String.isDat(): Boolean {
        // "photo.DAT" gives true; a name with no dot gives a null extension, so the comparison is
        // false.
        return this.getFileExtension().equals("dat", ignoreCase = true)
    }

    private fun String.getFileExtension(): String? {
        // Takes the text after the last dot, so "archive.tar.gz" yields "gz"; no dot, or a
        // trailing dot, yields null.
        val extension = this.substringAfterLast('.', "")
        return if (extension.isNotEmpty()) extension else null
    }

    private fun executeCopyFileToDownloadWork(work: AbstractWork<Boolean>, activity: Activity?) {
        val handler = object : SimpleWorkStatusHandler<Boolean>() {
            override fun onPostResult(isSuccess: Boolean) {
                // Only a failed copy is reported, and only when the activity can still show a
                // dialog; success shows nothing.
                if (!isSuccess && activity.isValidForDialog()) {
                    AlertUtil.showAlert(activity, R.string.error, R.string.error_try_again_later)
                }
            }
        }
        val workTask = CoroutineWorkExecutorFactory.generateWorkTask(work, handler)
        // Runs on the shared attachment executor instead of the caller's thread.
        workTask.executeOnExecutor(CacheManager.ATTACHMENT_EXECUTOR)
    }
}
