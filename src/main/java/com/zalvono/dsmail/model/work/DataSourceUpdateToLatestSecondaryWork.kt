/*
 * Fetches secondary account settings in one compound request: the general settings, the
 * notification settings and, on servers that support user quotas, the quota info.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork

class DataSourceUpdateToLatestSecondaryWork(private val workEnvironment: MailWorkEnvironment) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, out BasicResponseVo>> {
        val requestWorkList = mutableListOf<AbstractApiRequestWork<*, out BasicResponseVo>>()

        requestWorkList.add(SettingGeneralGetWork(workEnvironment, false))
        requestWorkList.add(SettingNotificationListWork(workEnvironment))
        // On servers without quota support this work is skipped, leaving only two works in the
        // list.
        if (MailPlusServerInfoManager.isSupportUserQuota) {
            requestWorkList.add(MailClientInfoGetQuotaInfoWork<Unit>(workEnvironment))
        }

        return requestWorkList
    }

}
