/*
 * Sends a delete request for one contact id, returns no result, and relies on the base class for
 * contact-specific error interpretation.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactDeleteWork(workEnvironment: WorkEnvironment, private val contactId: Int) : BaseContactApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiContact().setAsDelete(contactId)
    }

}
