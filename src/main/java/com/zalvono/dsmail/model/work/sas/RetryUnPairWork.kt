/*
 * Retries history removal for accounts recorded as removed. It walks every NotificationType and,
 * within each type's package, every account-removed record, calling
 * HistoryUtils.retryRemoveHistory once per record.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class RetryUnPairWork(workEnvironment: WorkEnvironment) : AbstractWork<Unit>(workEnvironment) {
    override fun onWork() {
        for (type in NotificationType.values()) {
            val packageName = type.packageName
            for (accountInfoId in PushRecordHelper.getAccountRemovedRecords(packageName)) {
                // Each record is converted with toInt to match the Int id that retryRemoveHistory
                // takes. The package name goes along, so the retry targets the same package the
                // record came from.
                HistoryUtils.retryRemoveHistory(accountInfoId.toInt(), workEnvironment.context, packageName)
            }
        }
    }
}
