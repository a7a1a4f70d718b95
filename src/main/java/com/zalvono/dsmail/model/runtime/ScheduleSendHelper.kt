/*
 * Keeps at most one pending main-thread check that asks the background sync manager for a
 * scheduling sync one minute after the earliest scheduled-send message is due. Both public entry
 * points find that earliest due time, from loaded threads or from a database query, and pass it in
 * seconds. Each returns early unless PassCodeObserver reports the app in the foreground.
 * addLatestScheduledSendCheck swaps the shared latestScheduledSendCheckRunnable only for an
 * earlier time. The runnable clears that field when it fires, and moving to the background cancels
 * it.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.dsmail.model.data.thread.MessageThread
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylibx.passcode.PassCodeObserver
import java.util.concurrent.TimeUnit
import kotlin.math.max

object ScheduleSendHelper {

    private val CHECK_SCHEDULED_TOLERANCE_MS = TimeUnit.MINUTES.toMillis(1)

    /**
     * Callbacks post to the main looper, so the sync request is made on the main thread whichever
     * thread scheduled it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var latestScheduledSendCheckRunnable: ScheduledSendCheckRunnable? = null

    init {
        // Registered once, when this object is first accessed, so cancelling on background only
        // applies once either entry point has been used.
        PassCodeObserver.registerAppCallback(object : PassCodeObserver.AppCallback {
            override fun onBackground() {
                clearScheduledCheck()
            }
        })
    }

    fun addLatestScheduledSendCheckByMessageThread(messageThreads: List<MessageThread>) {
        if (!PassCodeObserver.getInstance().isForeground) return
        // Flattens previews from every thread and keeps non-expired scheduled ones; with none left
        // the minimum is null and nothing is scheduled.
        messageThreads
                .flatMap { it ->
                    it.messagePreviewList
                }
                .filter { it ->
                    it.isScheduleSend && !it.isExpired
                }
                .minOfOrNull { it ->
                    it.arrivalTime
                }
                ?.let {
                    addLatestScheduledSendCheck(TimeUnit.SECONDS.toMillis(it))
                }
    }

    fun addLatestScheduledSendCheckByDatabase(context: Context) {
        if (!PassCodeObserver.getInstance().isForeground) return
        MessageUtils.queryLatestScheduleArrivalTime(context)?.let {
            addLatestScheduledSendCheck(TimeUnit.SECONDS.toMillis(it))
        }
    }

    @Synchronized
    private fun addLatestScheduledSendCheck(latestScheduleArrivalTimeMs: Long) {
        val now = System.currentTimeMillis()

        // Check at CHECK_SCHEDULED_TOLERANCE_MS after the latest scheduled email is due
        val checkTime = max(now, latestScheduleArrivalTimeMs + CHECK_SCHEDULED_TOLERANCE_MS)

        // A missing runnable counts as Long.MAX_VALUE, so the first check is always posted; a
        // later check time than the pending one is dropped, because the earlier check comes first.
        if (checkTime < (latestScheduledSendCheckRunnable?.scheduledTimeMs ?: Long.MAX_VALUE)) {
            latestScheduledSendCheckRunnable?.let {
                handler.removeCallbacks(it)
            }

            latestScheduledSendCheckRunnable = ScheduledSendCheckRunnable(checkTime).also {
                handler.postDelayed(it, checkTime - now)
            }
        }
    }

    private fun clearScheduledCheck() {
        latestScheduledSendCheckRunnable?.let {
            handler.removeCallbacks(it)
            latestScheduledSendCheckRunnable = null
        }
    }

    private class ScheduledSendCheckRunnable(val scheduledTimeMs: Long) : Runnable {
        override fun run() {
            // Cleared before the sync request so the next add call may post a check at any time,
            // not only an earlier one.
            latestScheduledSendCheckRunnable = null
            StatusManager.getBackgroundSyncManagerInstance().requestToSchedulingSync()
        }
    }
}
