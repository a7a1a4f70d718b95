/*
 * Builds the list of request works that this compound work runs. When isFromLogin is true, it
 * loads only the PGP setting first. Otherwise it loads the package list, the usage limit, client
 * settings and client info. Both paths then load PGP keys, address book info, SMTP signatures and
 * the user's own profile.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.contact.MailAddressBookGetInfoWork
import com.zalvono.dsmail.model.work.pgp.PgpKeyListWork
import com.zalvono.dsmail.model.work.pgp.PgpSettingGetWork
import com.zalvono.dsmail.model.work.sas.PersonalProfileGetSelfWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class InitialFetchWork(workEnvironment: WorkEnvironment, private val isFromLogin: Boolean) : AbstractApiCompoundWork<Unit>(workEnvironment) {
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList: MutableList<AbstractApiRequestWork<*, *>> = ArrayList()

        if (isFromLogin) {
            workList.add(PgpSettingGetWork(workEnvironment))
        } else {
            workList.add(PackageListWork(workEnvironment))
            // Requested only when the server reports usage-limit support.
            if (MailPlusServerInfoManager.isSupportUsageLimit) {
                workList.add(MailServerGetUsageLimitWork(workEnvironment))
            }
            workList.add(MailClientSettingWork(workEnvironment))
            workList.add(MailClientInfoGetInfoWork(workEnvironment))
        }

        workList.add(PgpKeyListWork(workEnvironment))
        workList.add(MailAddressBookGetInfoWork(workEnvironment))
        workList.add(SettingSmtpSignatureListComplexWork(workEnvironment))
        workList.add(PersonalProfileGetSelfWork(workEnvironment))

        return workList
    }
}
