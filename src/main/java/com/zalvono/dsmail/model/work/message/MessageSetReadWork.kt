/*
 * Builds the API request that sets the read state mRead on a copy of the given message ids. The
 * conversation-mode flag sent is the stored preference only when mApplyToSameRfc is true;
 * otherwise it is false. The companion factory builds that true case for one message id.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageSetReadWork(workEnvironment: WorkEnvironment, messageIdList: List<Long>, private val mRead: Boolean, private val mApplyToSameRfc: Boolean = false) :
        BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    /**
     * Copied so that later changes to the caller's list don't change the ids sent.
     */
    private val mMessageIdList: List<Long> = ArrayList(messageIdList)

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        val useConversationMode = if(mApplyToSameRfc){
            PreferenceUtilities.getUseConversationMode(workEnvironment)
        }else{
            false
        }
        return ApiMessage().setAsSetRead(mMessageIdList, mRead, useConversationMode)
    }

    companion object {
        fun generateForApplyToSameRfc(workEnvironment: WorkEnvironment, messageId: Long, read: Boolean): MessageSetReadWork {
            return MessageSetReadWork(workEnvironment, listOf(messageId), read, true)
        }
    }

}
