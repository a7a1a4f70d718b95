package com.zalvono.sylibx.switchaccount.core.manager.other.util

import android.content.Context
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager

object LoginUtil {

    /**
     * Connections still signed in: the history records that have stored cookie data, as in the
     * current section of the all-connection screen.
     */
    fun getCurrentConnectionCount(context: Context): Int {
        val cookieManager = CookieManager.getInstance(context.applicationContext)
        return ShareHistoryManager.getInstance(context.applicationContext).allHistory
            .count { record -> record != null && cookieManager.getCookieData(record) != null }
    }
}
