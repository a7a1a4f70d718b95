/*
 * Runs an ordered list of steps chosen by one of two factories: push notification pairing, unpair
 * retry, PGP settings, PGP keys and the nested AdditionalDataFetchWork. The step count is the list
 * length, and each index maps to the list entry rather than to enum order. The background factory
 * adds pairing only when the push preference asks for it. It never adds unpair retry or additional
 * data. The background-to-foreground factory always lists four steps, and its last step runs a
 * whole AdditionalDataFetchWork chain as one step.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.preference.PushPreferenceUtils
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.pgp.PgpKeyListWork
import com.zalvono.dsmail.model.work.pgp.PgpSettingGetWork
import com.zalvono.dsmail.model.work.sas.PersonalNotificationMobilePairComplexWork
import com.zalvono.dsmail.model.work.sas.RetryUnPairWork
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork

/**
 * push pair step - unpair retry step - pgp settings and keys step - additional data fetch step
 */

class BackgroundAllSecondaryWork private constructor(
    private val workEnvironment: MailWorkEnvironment,
    private val workTypeList: MutableList<WorkType>
) : AbstractSequentialWork<Unit>(workEnvironment) {
    /**
     * Order here does not matter; the factories' lists set the run order.
     */
    private enum class WorkType {
        PushNotificationPair,
        RetryUnPair,
        FetchPgpSettings,
        FetchPgpKeys,
        AdditionalDataFetch
    }

    override fun getWorkCount(): Int {
        return workTypeList.size
    }

    /**
     * Each step is built from the list entry at index, so a factory decides both which steps run
     * and their order.
     */
    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        var work: AbstractWork<*>?
        when (workTypeList[index]) {
            WorkType.PushNotificationPair -> {
                // Pairing depends on server support at preparation time. Even when it is listed,
                // it becomes a DummyWork on servers without personal notifications.
                work = if (MailPlusServerInfoManager.isSupportPersonalNotification) {
                    PersonalNotificationMobilePairComplexWork(
                        workEnvironment
                    )
                } else {
                    DummyWork(
                        workEnvironment
                    )
                }
            }

            WorkType.RetryUnPair -> {
                work = RetryUnPairWork(
                    workEnvironment
                )
            }

            WorkType.FetchPgpSettings -> {
                work = PgpSettingGetWork(workEnvironment)
            }

            WorkType.FetchPgpKeys -> {
                work = PgpKeyListWork(workEnvironment)
            }

            WorkType.AdditionalDataFetch -> {
                work = AdditionalDataFetchWork(workEnvironment)
            }

            else -> {
                work = null
            }
        }
        if (work == null) {
            work = DummyWork<Unit>(workEnvironment)
        }
        return work
    }

    companion object {
        /**
         * Yields three steps (pairing, PGP settings, PGP keys) when the preference check is true,
         * and two otherwise.
         */
        fun generateInstanceForBackground(workEnvironment: MailWorkEnvironment): BackgroundAllSecondaryWork {
            val workTypeList: MutableList<WorkType> =
                ArrayList<WorkType>()
            // The double-bang operator throws if the environment has no context, before any work
            // is built.
            if (PushPreferenceUtils.checkToDoBackgroundPair(workEnvironment.context!!)) {
                workTypeList.add(WorkType.PushNotificationPair)
            }
            workTypeList.add(WorkType.FetchPgpSettings)
            workTypeList.add(WorkType.FetchPgpKeys)

            return BackgroundAllSecondaryWork(workEnvironment, workTypeList)
        }

        /**
         * Always four steps; pairing is listed unconditionally and PGP keys are not fetched on
         * this path.
         */
        fun generateInstanceForBgToFg(workEnvironment: MailWorkEnvironment): BackgroundAllSecondaryWork {
            val workTypeList: MutableList<WorkType> =
                ArrayList()
            workTypeList.add(WorkType.PushNotificationPair)
            workTypeList.add(WorkType.RetryUnPair)
            workTypeList.add(WorkType.FetchPgpSettings)
            workTypeList.add(WorkType.AdditionalDataFetch)
            return BackgroundAllSecondaryWork(workEnvironment, workTypeList)
        }
    }
}
