/*
 * Asks history utilities to retry removing each hash that the push record helper lists as removed,
 * passing the work environment's context.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class RetryUnPairWork(workEnvironment: WorkEnvironment) : AbstractWork<Unit>(workEnvironment) {
    override fun onWork() {
        // An empty list makes the work do nothing, and the work never sets a success flag itself.
        val removedRecordHashList = PushRecordHelper.getRemovedRecordHashList()
        for (hashNum in removedRecordHashList) {
            HistoryUtils.retryRemoveHistory(hashNum.toInt(), workEnvironment.context)
        }
    }
}
