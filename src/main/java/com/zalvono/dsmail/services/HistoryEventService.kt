/*
 * Applies account history changes queued as background work. enqueueAction serializes a
 * HistoryRecord to JSON with Gson and puts it in an intent whose action selects the handling.
 * onHandleWork parses the record back. A delete for the currently logged-in account first finishes
 * deinitialization and logs out; history removal and unpairing then run for every deleted record.
 * An add-or-update changes the work environment's password only for the current login, and only
 * when it differs.
 */
package com.zalvono.dsmail.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.SynoSafeJobIntentService
import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.JobId
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.providers.common.MailPlusDbUtils
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import javax.inject.Inject

class HistoryEventService : SynoSafeJobIntentService() {

    @Inject lateinit var cacheManager: CacheManager

    init {
        // Injection runs in the constructor, so cacheManager is set before any work is handled.
        App.getInstance().topManagerComponent.inject(this)
    }

    override fun onHandleWork(intent: Intent) {
        if (ACTION__DELETE == intent.action) {
            // If the extra is missing, parsing returns null and the work ends without effect.
            val record = parseHistoryRecord(intent) ?: return
            if (HistoryUtils.isCurrentLoginData(record)) {
                // stop running process for current account
                cacheManager.finishDeinitializationWork()
                MailPlusDbUtils.logout(this)
            }
            // This runs for every deleted record, whether or not it was the current login.
            HistoryUtils.removeHistoryAndUnpair(record, true, this)
        } else if (ACTION__ADD_OR_UPDATE == intent.action) {
            val record = parseHistoryRecord(intent) ?: return
            if (HistoryUtils.isCurrentLoginData(record)) {
                val environment = StatusManager.getMailWorkEnvironmentInstance()
                // The comparison skips updatePassword when the stored password already matches.
                if (environment.password != record.password) {
                    environment.updatePassword(record.password)
                }
            }
        }
    }

    private fun parseHistoryRecord(intent: Intent): HistoryRecord? {
        val payload = intent.getStringExtra(EXTRA__HISTORY_RECORD) ?: return null
        // Reverses the Gson encoding done in enqueueAction, using the same HistoryRecord class.
        return Gson().fromJson(payload, HistoryRecord::class.java)
    }

    companion object {
        const val ACTION__DELETE = "ACTION__DELETE"
        const val ACTION__ADD_OR_UPDATE = "ACTION__ADD_OR_UPDATE"

        /* extras */
        private const val EXTRA__HISTORY_RECORD = "EXTRA__HISTORY_RECORD"

        /**
         * Every enqueued action uses this one job id, so all history work goes to the same queue.
         */
        private const val JOB_ID = JobId.HISTORY_EVENT_JOB_ID

        fun enqueueAction(context: Context, historyRecord: HistoryRecord, action: String) {
            val intent = Intent(action).apply {
                putExtra(EXTRA__HISTORY_RECORD, Gson().toJson(historyRecord))
            }
            // The action string travels as the intent action. onHandleWork ignores any action
            // other than the two constants.
            JobIntentService.enqueueWork(context, HistoryEventService::class.java, JOB_ID, intent)
        }
    }
}
