/*
 * Sends a create request for the given MailContact through ApiMailContact; the work reads nothing
 * from the response and produces no result.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.net.request.contact.ApiMailContact
import com.zalvono.dsmail.net.vos.response.contact.MailContactResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailContactCreateWork(workEnvironment: WorkEnvironment, private val mContact: MailContact) : AbstractApiRequestWork<Unit, MailContactResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<MailContactResponseVo> {
        // The contact object is passed as is, and building the request body from it is left to
        // setAsCreate.
        return ApiMailContact().setAsCreate(mContact)
    }

}
