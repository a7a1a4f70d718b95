/*
 * Keeps the account's priority mailbox list in memory, loading it lazily from account preferences
 * and writing it back on each update. updatePriorityMailboxList saves the new list, then on a
 * background thread deletes filter data for mailboxes no longer present and posts true to the
 * change LiveData. requestToFetchPriorityMailbox runs mailbox, label and priority mailbox requests
 * as one compound work on a shared single-thread executor, and its handler reports the outcome or
 * calls back so the caller can undo its change.
 */
package com.zalvono.dsmail.util

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.LiveDataExt.post
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.model.work.label.LabelListComplexWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.dsmail.model.work.prioritymailbox.PriorityMailboxGetWork
import com.zalvono.dsmail.providers.filter.FilterUtils
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import java.util.concurrent.Executors

class PriorityMailboxManager {
    /**
     * null until loaded or saved; an empty list still counts as loaded.
     */
    private var currentPriorityMailboxList: List<PriorityMailbox>? = null
    private val mutableLiveDataOnPriorityMailboxChanged = MutableLiveData<Boolean>()
    val liveDataOnPriorityMailboxChanged: LiveData<Boolean> get() = mutableLiveDataOnPriorityMailboxChanged

    fun requestToFetchPriorityMailbox(activity: Activity, notifyRevertChange: () -> Unit) {
        // On failure the caller's callback runs after the default exception handling. On success
        // an alert appears if the list, read from cache or preference, is empty, and the enabled
        // toast shows in every case.
        val workStatusHandler = object : WaitingRequestStatusHandler<Unit>(activity, false, R.string.updating_settings) {
            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                notifyRevertChange()
            }

            override fun onPostResult(result: Unit) {
                if (priorityMailboxList.isEmpty()) {
                    AlertUtil.showAlert(activity, R.string.empty_priority_mailbox_desc)
                }
                Toast.makeText(activity, R.string.priority_mailbox_enabled, Toast.LENGTH_SHORT).show()
            }
        }
        val environment = StatusManager.getMailWorkEnvironmentInstance()
        CoroutineWorkExecutorFactory.generateWorkTask(object : AbstractApiCompoundWork<Unit>(environment) {
            override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> = listOf(
                MailboxListComplexWork(environment, mIsWithPriorityMailbox = false),
                LabelListComplexWork(environment, mIsWithPriorityMailbox = false),
                PriorityMailboxGetWork(environment)
            )
        }, workStatusHandler).executeOnExecutor(PRIORITY_MAILBOX_EXECUTOR)
    }

    companion object {
        private const val KEY_PRIORITY_MAILBOX_LIST = "priority_mailbox_list"
        /**
         * Held in the companion, so every instance's fetches run one at a time in submission
         * order.
         */
        private val PRIORITY_MAILBOX_EXECUTOR = Executors.newSingleThreadExecutor()
    }

    /**
     * Falls back to loadFromPreference, which also fills the cache, so later reads skip
     * preferences.
     */
    val priorityMailboxList: List<PriorityMailbox> get() = currentPriorityMailboxList ?: loadFromPreference()

    fun containsPriorityMailbox(priorityMailbox: PriorityMailbox): Boolean = priorityMailbox in priorityMailboxList

    @Synchronized
    fun updatePriorityMailboxList(priorityMailboxList: List<PriorityMailbox>) {
        // Keep the previous list so that the removed mailboxes can be found after saving
        val previousPriorityMailboxList = this.priorityMailboxList
        saveToCacheAndPreference(priorityMailboxList)
        Thread {
            // List subtraction uses equality, so only ids of mailboxes in the old list but not the
            // new one are deleted; the post follows that call, outside the method's lock.
            val threadIdsShouldDelete = (previousPriorityMailboxList - priorityMailboxList).map { it.id }
            FilterUtils.deleteWithFilterThreadDbId(threadIdsShouldDelete)
            mutableLiveDataOnPriorityMailboxChanged.post(true)
        }.start()
    }

    @Synchronized
    private fun saveToCacheAndPreference(priorityMailboxList: List<PriorityMailbox>) {
        currentPriorityMailboxList = priorityMailboxList
        // The cache keeps every entry but preferences store only non-Undefined ones: saving [A, U]
        // with U Undefined caches both but stores A alone.
        val validPriorityMailboxList = priorityMailboxList.filter { it.category != PriorityMailbox.Category.Undefined }
        AccountPreferenceHelper.putList(KEY_PRIORITY_MAILBOX_LIST, validPriorityMailboxList)
    }

    /**
     * Overwrites the cache with the stored list, dropping in-memory entries that were never
     * persisted.
     */
    fun loadFromPreference(): List<PriorityMailbox> = AccountPreferenceHelper.getList(KEY_PRIORITY_MAILBOX_LIST, PriorityMailbox::class.java).also {
        currentPriorityMailboxList = it
    }
}
