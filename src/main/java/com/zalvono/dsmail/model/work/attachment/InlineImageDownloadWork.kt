package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.util.IOUtils

import java.io.File
import java.io.IOException

import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * To fetch original inline images.
 *
 * @param mImageUrl       The url to download inline images.
 * @param mTargetFile     The target file to save downloaded inline images.
 */
class InlineImageDownloadWork(
    workEnvironment: WorkEnvironment,
    private val mImageUrl: String,
    private val mTargetFile: File,
) : AbstractWork<Unit?>(workEnvironment) {

    override fun onWork() {
        val connectionManager = workEnvironment.connectionManager
        // Only the picture check below sets this to false. Request errors alone do not.
        var success = true
        var sink: BufferedSink? = null
        try {
            sink = mTargetFile.sink().buffer()
            connectionManager.doRequest(mImageUrl, sink)
        } catch (e: IllegalArgumentException) {
            // Ignored; the picture check below marks the work as failed.
        } catch (e: IOException) {
            LogUtil.e(LOG_TAG, "onWork error", e)
        } finally {
            IOUtils.closeSilently(sink)
        }
        // The outcome is judged by the saved file's content, not by the request. A failed request
        // is handled here, not in the catch blocks.
        if (Utilities.isPicture(mTargetFile)) {
            // Only files kept as pictures are counted toward the cache size.
            StatusManager.getCacheManagerInstance().increaseSize(mTargetFile.length())
        } else {
            // Remove the file if it is not a valid picture.
            if (mTargetFile.exists()) {
                mTargetFile.delete()
            }
            success = false
        }
        setSuccess(success)
    }

    companion object {

        private const val LOG_TAG = "InlineImageDownloadWork"

    }
}
