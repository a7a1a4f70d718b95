package com.zalvono.dsmail.model.runtime

import android.content.Context
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException

/**
 * Request status handler for background sync that does not report network errors.
 */
class BackgroundSyncRequestStatusHandler(context: Context) : ToastRequestStatusHandler<Unit>(context) {
    /**
     * Network errors are expected during background sync and are dropped silently. All other
     * errors still go to the toast handler.
     */
    override fun onPostException(exception: Exception) {
        if (exception is WebApiErrorException && exception.isNetworkError()) return
        super.onPostException(exception)
    }
}
