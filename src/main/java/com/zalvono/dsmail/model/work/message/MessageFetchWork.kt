/*
 * Fetches messages by id for use inside a larger work. Successful entries become Message objects,
 * are saved into resultMessageList and are pushed to the shared data set. The work result itself
 * is Unit, so callers read the public list.
 */
package com.zalvono.dsmail.model.work.message

import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiMessage
import com.zalvono.dsmail.net.vos.member.MessageVo
import com.zalvono.dsmail.net.vos.response.MessageGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageFetchWork(workEnvironment: WorkEnvironment, private val messageIdList: List<Long>) : BaseMailClientApiRequestWork<Unit, MessageGetResponseVo>(workEnvironment) {

    /**
     * Only onHandleResponse fills this list; each handled response appends to it and nothing
     * clears it.
     */
    val resultMessageList = ArrayList<Message>()

    override fun onPrepareRequestCall(): ApiRequestCall<MessageGetResponseVo> {
        return ApiMessage().setAsGet(messageIdList)
    }

    override fun onHandleResponse(responseVo: MessageGetResponseVo) {
        val formatHtml = PreferenceUtilities.getUseConversationMode(workEnvironment)

        val resultMessageVoList = mutableListOf<MessageVo>().apply {
            responseVo.messageList!!.forEach { vo ->
                if (!vo.hasFail()) {
                    add(vo)
                }
            }
        }

        mutableListOf<Message>().apply {
            for (vo in resultMessageVoList) {
                add(Message(vo, formatHtml))
            }
        }.also {
            resultMessageList.addAll(it)
        }
        // Runs even when every entry failed, and then it passes an empty list. A null message list
        // has already thrown at the !! call above.
        DataSetManager.updateMessageList(workEnvironment, resultMessageList)
    }
}
