/*
 * Fetches the account's working information in one compound request: general settings, the SMTP
 * list, notification settings, the mailbox list and labels, plus quota information when the server
 * supports user quotas. The works are returned in the order they are added to the list.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.label.LabelFetchAndUpdateWork
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class WorkingInfoFetchNewWork(workEnvironment: WorkEnvironment) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        val work1 = SettingGetComplexWork(workEnvironment)
        val work2 = SettingSmtpListWork(workEnvironment)
        val work3 = SettingNotificationListWork(workEnvironment)
        val work4 = MailboxListComplexWork(workEnvironment)
        val work5 = LabelFetchAndUpdateWork(workEnvironment)

        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        workList.add(work1)
        workList.add(work2)
        workList.add(work3)
        workList.add(work4)
        workList.add(work5)

        // The quota work is appended only when MailPlusServerInfoManager reports support, so the
        // list holds five works or six.
        if (MailPlusServerInfoManager.isSupportUserQuota) {
            val work6 = MailClientInfoGetQuotaInfoWork(workEnvironment)
            workList.add(work6)
        }
        return workList
    }
}
