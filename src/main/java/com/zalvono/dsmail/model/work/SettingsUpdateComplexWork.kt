/*
 * Bundles the requests that refresh general settings, notification settings and forward/auto-reply
 * settings into one compound work, plus quota info when the server supports user quotas. This
 * class overrides no response handling of its own.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.autoreply.ForwardReplyGetWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork

class SettingsUpdateComplexWork(private val workEnvironment: MailWorkEnvironment) : AbstractApiCompoundWork<Unit>(workEnvironment) {
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        workList.add(SettingGeneralGetWork(workEnvironment, false))
        workList.add(SettingNotificationListWork(workEnvironment))
        workList.add(ForwardReplyGetWork(workEnvironment))
        // The quota request is added only when the server reports user quota support, so the list
        // holds either three or four works.
        if (MailPlusServerInfoManager.isSupportUserQuota) {
            workList.add(MailClientInfoGetQuotaInfoWork<Unit>(workEnvironment))
        }
        return workList
    }
}
