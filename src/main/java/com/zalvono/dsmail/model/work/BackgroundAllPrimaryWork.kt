/*
 * Runs three fixed steps in order: bring the data source up to date with the given sync actions,
 * update settings, then check scheduled sends. The first step reports which actions failed, and
 * that list is forwarded into a SingleSubject created at construction. Callers can therefore
 * subscribe to singleFailedActionList before the step exists. With an empty action list the
 * subject is completed with an empty list in init, so isSyncActionUnFinished is false from the
 * start.
 */
package com.zalvono.dsmail.model.work

import android.util.Pair
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.thread.ThreadScheduleSendCheckWork
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class BackgroundAllPrimaryWork private constructor(
    private val workEnvironment: MailWorkEnvironment,
    private val dataSourceInfo: DataSourceInfo,
    actionList: List<Pair<SyncAction, Boolean>>
) : AbstractSequentialWork<Unit>(workEnvironment) {

    /**
     * A mutable copy of the caller's list; this copy is what step 0 receives.
     */
    private val syncActionList: MutableList<Pair<SyncAction, Boolean>> = ArrayList(actionList)

    //list of failed actions reported by DataSourceUpdateToLatestWork
    private val subjectFailedActionList: SingleSubject<List<Pair<SyncAction, Boolean>>>

    /**
     * Indices 0, 1 and 2 map to the three branches below.
     */
    override fun getWorkCount(): Int {
        return 3
    }

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        var work: AbstractWork<*>?
        when (index) {
            0 -> {
                val updateWork = DataSourceUpdateToLatestWork(workEnvironment, dataSourceInfo, syncActionList)
                work = updateWork
                // The failed list reaches the subject only once step 0 has been prepared. Until
                // then isSyncActionUnFinished stays true, unless the action list was empty.
                updateWork.singleFailedActionList.subscribe(subjectFailedActionList)
            }

            1 -> {
                work = SettingsUpdateComplexWork(workEnvironment)
            }

            2 -> {
                // The data source's schedule-send flag decides how the check work behaves.
                val forScheduleSend = dataSourceInfo.isForScheduleSend
                work = ThreadScheduleSendCheckWork(workEnvironment, forScheduleSend)
            }

            else -> {
                // Unreachable while getWorkCount returns 3; it would still yield a DummyWork
                // below.
                work = null
            }
        }
        if (work == null) {
            work = DummyWork<Unit>(workEnvironment)
        }
        return work
    }

    val singleFailedActionList: Single<List<Pair<SyncAction, Boolean>>>
        get() = subjectFailedActionList

    //true until the list of failed actions has been delivered
    val isSyncActionUnFinished: Boolean
        get() = !subjectFailedActionList.hasValue()

    /**
     * Runs after the property initializers, so syncActionList is already set. An empty list
     * settles the subject at once. For example, generateInstanceForSchedule passes emptyList(),
     * and subscribers immediately get an empty list.
     */
    init {
        subjectFailedActionList = SingleSubject.create()
        if (actionList.isEmpty()) {
            subjectFailedActionList.onSuccess(emptyList())
        }
    }

    companion object {

        fun generateInstance(
            workEnvironment: MailWorkEnvironment,
            dataSourceInfo: DataSourceInfo,
            actionList: List<Pair<SyncAction, Boolean>>
        ): BackgroundAllPrimaryWork {
            return BackgroundAllPrimaryWork(workEnvironment, dataSourceInfo, actionList)
        }

        /**
         * A variant with no sync actions, so step 0 has nothing to sync and the failed list is
         * empty from construction.
         */
        fun generateInstanceForSchedule(
            workEnvironment: MailWorkEnvironment, dataSourceInfo: DataSourceInfo
        ): BackgroundAllPrimaryWork {
            return BackgroundAllPrimaryWork(workEnvironment, dataSourceInfo, emptyList())
        }
    }
}
