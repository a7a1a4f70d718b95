/*
 * Sends one contact to the server as a set request; only the request is built here, with no
 * response parsing and a Unit result.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import kotlin.Unit

class ContactSetWork(workEnvironment: WorkEnvironment, private val contact: Contact) : BaseContactApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiContact().setAsSet(contact)
    }
}
