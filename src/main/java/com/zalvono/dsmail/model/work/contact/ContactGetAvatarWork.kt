/*
 * Requests avatars for a list of contact ids and converts the successful response entries to
 * ContactAvatarData. After handling, it hands them to the contact manager to replace the stored
 * avatars. notifyChange defaults to true, and the chunked sequential work passes false so that
 * only one notification is sent.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactAvatarData
import com.zalvono.dsmail.net.request.contact.ApiContact
import com.zalvono.dsmail.net.vos.response.contact.ContactGetAvatarResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ContactGetAvatarWork(workEnvironment: WorkEnvironment, private val contactIDs: List<Int>, private val notifyChange: Boolean = true) : BaseContactQueryApiRequestWork<Unit, ContactGetAvatarResponseVo>(workEnvironment) {
    /**
     * Filled in onHandleResponse and passed whole to doUpdate.
     */
    private val mContactAvatarDataList = ArrayList<ContactAvatarData>()

    override fun onPrepareRequestCall(): ApiRequestCall<ContactGetAvatarResponseVo> {
        return ApiContact().setAsGetAvatar(contactIDs)
    }

    override fun onHandleResponse(responseVo: ContactGetAvatarResponseVo) {
        // A failed response adds nothing, so doUpdate then passes an empty list to the manager.
        if (responseVo.isSuccess) {
            mContactAvatarDataList += responseVo.contactAvatars.map { ContactAvatarData.fromVo(it) }
        }
    }

    override fun doUpdate(contactManager: SynoContactManager) {
        // workEnvironment is passed along with the avatar list and the notifyChange flag.
        contactManager.replaceContactAvatars(mContactAvatarDataList, workEnvironment, notifyChange)
    }
}
