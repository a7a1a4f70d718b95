package com.zalvono.sylibx.switchaccount.core.history.interfaces

import android.content.Context

/**
 * Shares the login history with the other apps that hold the share permission.
 */
interface IHistoryShare {
    val callBack: HistoryRecordCallBack

    fun init(context: Context)

    /**
     * Completes the listener of a pending queryHistoryFromSynoApps once the reply has arrived.
     */
    fun notifySyncComplete()

    fun queryHistoryFromSynoApps(historyQueryListener: HistoryQueryListener?)
}
