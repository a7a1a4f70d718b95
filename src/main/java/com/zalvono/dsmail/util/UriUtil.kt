/*
 * Tells photo-picker and cloud-picker media URIs apart by matching the path against patterns that
 * include the current user id. It also reads a media item's timestamp from MediaStore. The user id
 * is the last path segment of the emulated external storage root, which is worked out again each
 * time it is read.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.zalvono.dsmail.ext.getLongOrNull
import com.zalvono.sylib.utilities.contextprovider.SynoContextProvider
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object UriUtil {
    private const val EXTERNAL_STORAGE_ROOT = "/storage/emulated/0"
    private const val PATH_ANDROID_DATA = "/Android/data"
    private val LOG_TAG = "FileUtilities"
    private val userId: String
        get() = externalStorageRoot.substringAfterLast("/", "0")

    @JvmStatic
    fun isPhotoPickerUri(uri: Uri): Boolean = isMediaUriMatched(uri, ".+/$userId/com\\.android\\.providers\\.media\\.photopicker/media/\\d+")

    @JvmStatic
    fun isCloudPickerUri(uri: Uri): Boolean =
        isMediaUriMatched(uri, ".+/$userId/com\\.google\\.android\\.apps\\.photos\\.cloudpicker/media/[a-zA-Z0-9\\-_]+")

    @JvmStatic
    fun getMediaTimestamp(context: Context, uri: Uri): Long {
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_ADDED)
        val currentTime = System.currentTimeMillis()
        try {
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Columns are read by name, and a missing value counts as 0.
                    val dateTakenTime = cursor.getLongOrNull(MediaStore.Images.ImageColumns.DATE_TAKEN) ?: 0
                    val dateAddedTime = cursor.getLongOrNull(MediaStore.Images.ImageColumns.DATE_ADDED) ?: 0
                    return when {
                        dateTakenTime > 0 -> dateTakenTime
                        dateAddedTime > 0 ->
                            // date_added is stored in seconds
                            TimeUnit.SECONDS.toMillis(dateAddedTime)
                        else -> currentTime
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(LOG_TAG, "getMediaTimestamp failed.", e)
        }
        return currentTime
    }

    private val externalStorageRoot: String
        get() = SynoContextProvider.get().getExternalFilesDirs(null)
            .firstOrNull {
                try {
                    Environment.isExternalStorageEmulated(it)
                } catch (e: IllegalArgumentException) {
                    // not a valid storage device
                    false
                }
            }
            ?.takeIf {
                it.path != null
            }
            ?.run {
                path.substringBefore(PATH_ANDROID_DATA)
            }
            ?: EXTERNAL_STORAGE_ROOT

    private fun isMediaUriMatched(uri: Uri, pathPattern: String): Boolean {
        return if (uri.authority == MediaStore.AUTHORITY) {
            // String.matches needs the whole path to match the pattern, and any URI whose
            // authority is not MediaStore's never matches.
            uri.path?.matches(Regex(pathPattern)) ?: false
        } else false
    }
}
