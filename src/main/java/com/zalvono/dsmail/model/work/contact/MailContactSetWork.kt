/*
 * Sends a set request carrying the given MailContact through ApiMailContact; the work reads
 * nothing from the response and produces no result.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.net.request.contact.ApiMailContact
import com.zalvono.dsmail.net.vos.response.contact.MailContactResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailContactSetWork(workEnvironment: WorkEnvironment, private val mContact: MailContact) : AbstractApiRequestWork<Unit, MailContactResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<MailContactResponseVo> {
        // Unlike MailContactCreateWork, which calls setAsCreate, this uses setAsSet on the same
        // API.
        return ApiMailContact().setAsSet(mContact)
    }

}
