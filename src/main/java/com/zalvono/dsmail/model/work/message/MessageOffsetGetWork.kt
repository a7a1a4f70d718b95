/*
 * Asks the thread API for the offset data of the message identified by rfcMessageId, using the
 * conversation-mode preference. When the response is successful, the offset data is kept in
 * result_2.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.dsmail.net.vos.member.MessageOffsetDataVo
import com.zalvono.dsmail.net.vos.response.MessageOffsetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageOffsetGetWork (workEnvironment: WorkEnvironment,private val rfcMessageId: String) : BaseMailClientApiRequestWork<MessageOffsetDataVo, MessageOffsetResponseVo>(workEnvironment) {
    /**
     * Stays null before a response arrives or when the response is not successful.
     */
    var result_2 : MessageOffsetDataVo? = null

    /**
     * Read once, on first use when the request is prepared, and reused after that.
     */
    private val useConversationMode: Boolean by lazy {
        PreferenceUtilities.getUseConversationMode(workEnvironment)
    }


    override fun onPrepareRequestCall(): ApiRequestCall<MessageOffsetResponseVo> {
        return ApiThread().setAsGetMessageOffset(rfcMessageId, useConversationMode)
    }

    override fun onHandleResponse(responseVo: MessageOffsetResponseVo) {
        if (responseVo.isSuccess)
            result_2 = responseVo.messageOffsetDataVo
    }


}
