/*
 * Builds one contact-label request that adds or removes a star on the single contact identified by
 * contactId.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.net.request.contact.ApiContactLabel
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactStarWork(workEnvironment: WorkEnvironment, val contactId: Int, val setStar: Boolean) : BaseContactApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // True adds the star and false removes it; a new ApiContactLabel is built each time the
        // call is prepared.
        return if (setStar) ApiContactLabel().setAsAddMemberStar(contactId)
        else ApiContactLabel().setAsRemoveMemberStar(contactId)
    }
}
