package com.zalvono.dsmail.model.composer

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.isValidForDialog
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.alert.AlertUtil

/**
 * Keeps track of drafts whose sending has been requested (delay send).
 * When such records are left over, the user is notified or asked whether
 *     the draft should be sent again.
 *
 * Note that this object is using a file stored within the SharedPreferences to manage the delay send list.
 * Make sure only one method is running within the thread at any given time.
 */
object DelaySendUtil {
    private const val KEY__DELAY_SEND_INFO_LIST = "delay_send_info_list"

    @JvmStatic
    fun checkFailedDelaySend(activity: Activity) {
        getDelaySendInfoList().apply {
            // Only a single non-PGP record is offered for resending; PGP drafts and multiple
            // records just get a failure alert.
            when {
                // no delay send in list -> do nothing.
                isEmpty() -> { }

                // if there is any PGP, notify the user that the sending failed.
                any { it.isForPgp } ||
                        // multiple delay sends
                        // -> notify the user as well.
                        size > 1 -> {
                    AlertUtil.showAlert(activity, R.string.delay_send_failed)
                    clearDelaySendInfoList()
                }

                // single item in list
                // -> ask resending
                else -> {
                    askRetryDelaySend(activity, first())
                }
            }
        }
    }

    private fun askRetryDelaySend(activity: Activity, delaySendInfo: DelaySendInfo) {
        val message = activity.getString(R.string.ask_retry_delay_send, delaySendInfo.subject)

        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.action_send) { _, _ ->
                sendDraft(delaySendInfo)
            }
            .setNegativeButton(R.string.str_later, null)
            .setOnDismissListener {
                // Runs after either button, so the record is cleared whether the draft is resent
                // or deferred. If the dialog is never shown, the record stays and is offered again
                // on the next check.
                clearDelaySendInfoList()
            }
            .setCancelable(false)
            .apply {
                if (activity.isValidForDialog()) {
                    show()
                }
            }
    }

    private fun sendDraft(delaySendInfo: DelaySendInfo) {
        StatusManager.getCacheManagerInstance()
            .requestToSendDraft(
                delaySendInfo.draftId,
                delaySendInfo.copyToMailboxIdList,
            )
    }

    fun setAsDelaySend(delaySendInfo: DelaySendInfo) {
        adjustDelaySendSet { it.add(delaySendInfo) }
    }

    fun removeFromDelaySend(messageIds: Collection<Long>) {
        adjustDelaySendSet { it.removeIf { info -> info.draftId in messageIds } }
    }

    /**
     * Read-modify-write on a copy of the stored list: the set drops exact duplicates, and the list
     * is written back only when the operation reports a change. Calls must not overlap, or one
     * write can overwrite the other.
     */
    private fun adjustDelaySendSet(operation: (MutableSet<DelaySendInfo>) -> Boolean) {
            getDelaySendInfoList()
                .toMutableSet()
                .also { delaySendSet ->
                    val hasChange = operation(delaySendSet)
                    if (hasChange) {
                        PreferenceUtilities.putList(KEY__DELAY_SEND_INFO_LIST, delaySendSet.toList())
                    }
                }
    }

    fun clearDelaySendInfoList() {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().run {
            remove(KEY__DELAY_SEND_INFO_LIST)
            apply()
        }
    }

    @JvmStatic
    fun isWithDelaySend(): Boolean {
        return getDelaySendInfoList().isNotEmpty()
    }

    private fun getDelaySendInfoList(): List<DelaySendInfo> {
        return PreferenceUtilities.getList(KEY__DELAY_SEND_INFO_LIST, DelaySendInfo::class.java)
    }

    /**
     * Equality covers every field, so two records for the same draft with a different subject are
     * both kept in the set.
     */
    data class DelaySendInfo(
        val draftId: Long,
        val isForPgp: Boolean,
        val subject: String,
        val copyToMailboxIdList: List<Int>,
    )
}
