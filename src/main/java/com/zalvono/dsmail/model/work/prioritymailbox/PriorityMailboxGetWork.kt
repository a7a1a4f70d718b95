/*
 * Fetches the priority mailbox settings from the server and replaces the list held by the user's
 * priority mailbox manager with the entries whose category is known.
 */
package com.zalvono.dsmail.model.work.prioritymailbox

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiPriorityMailbox
import com.zalvono.dsmail.net.vos.response.SettingPriorityMailboxResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PriorityMailboxGetWork(workEnvironment: WorkEnvironment) :
    BaseMailClientApiRequestWork<Unit, SettingPriorityMailboxResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<SettingPriorityMailboxResponseVo> =
        ApiPriorityMailbox().setAsGet()

    override fun onHandleResponse(responseVo: SettingPriorityMailboxResponseVo) {
        // Each entry keeps its position in the server list as its index, assigned before
        // filtering, so with three entries where the middle one maps to Undefined the result holds
        // indexes 0 and 2.
        val list = responseVo.priorityMailboxSettingList
            .mapIndexed { index, value -> PriorityMailbox(value, index) }
            .filter { it.category != PriorityMailbox.Category.Undefined }
        App.getInstance().userComponent.priorityMailboxManager().updatePriorityMailboxList(list)
    }
}
