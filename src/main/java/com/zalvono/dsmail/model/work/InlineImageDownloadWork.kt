/*
 * Downloads an inline image from a URL into a target file and judges the result only by whether
 * the file then holds a picture. A picture's length is added to the cache size total. Anything
 * else is deleted and the work fails. Request errors are logged or ignored, not rethrown, so they
 * never decide the outcome on their own.
 */
package com.zalvono.dsmail.model.work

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

class InlineImageDownloadWork(
        workEnvironment: WorkEnvironment,
        private val mImageUrl: String,
        private val mTargetFile: File
) : AbstractWork<Unit>(workEnvironment) {

    companion object {
        private val LOG_TAG = InlineImageDownloadWork::class.java.simpleName
    }

    override fun onWork() {
        val connectionManager = workEnvironment.connectionManager

        var success = true
        var sink: BufferedSink? = null
        try {
            sink = mTargetFile.sink().buffer()
            connectionManager.doRequest(mImageUrl, sink)
        } catch (e: IllegalArgumentException) {
            // ignored; the picture check below decides the result
        } catch (e: IOException) {
            LogUtil.e(LOG_TAG, "onWork error", e)
        } finally {
            // Closing the buffered sink flushes its remaining bytes, and this must happen before
            // the file is inspected below.
            IOUtils.closeSilently(sink)
        }

        if (Utilities.isPicture(mTargetFile)) {
            StatusManager.getCacheManagerInstance().increaseSize(mTargetFile.length())
        } else {
            // The delete removes a partial or non-image download so it is not left in the cache.
            if (mTargetFile.exists()) {
                mTargetFile.delete()
            }
            success = false
        }
        setSuccess(success)
    }
}
