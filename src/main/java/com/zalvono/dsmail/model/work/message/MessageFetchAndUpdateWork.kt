/*
 * Fetches messages by id, turns each successful entry into a Message, stores them in the shared
 * data set and returns them as the work result. The request may ask for truncated content through
 * toTryTruncated, and the conversation-mode preference decides how each Message is built.
 * onHandleResponse fills messageList and onSetResult hands that same list to the status handler,
 * so the response must be handled first for the result to be non-empty.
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
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class MessageFetchAndUpdateWork(workEnvironment: WorkEnvironment,
                                private val messageIdList: List<Long>,
                                private val toTryTruncated: Boolean
): BaseMailClientApiRequestWork<List<Message>, MessageGetResponseVo>(workEnvironment) {

    /**
     * Convenience form for a single message id.
     */
    constructor(workEnvironment: WorkEnvironment, messageId: Long, toTryTruncated: Boolean) : this(workEnvironment, listOf(messageId), toTryTruncated)

    val messageList = ArrayList<Message>()

    override fun onPrepareRequestCall(): ApiRequestCall<MessageGetResponseVo> {
        return ApiMessage().setAsGet(messageIdList, toTryTruncated)
    }

    override fun onHandleResponse(responseVo: MessageGetResponseVo) {
        val formatHtml = PreferenceUtilities.getUseConversationMode(workEnvironment)

        // A null message list throws here, and an empty one is reported as an error below instead
        // of being converted.
        val voList = responseVo.messageList!!
        if (voList.isNotEmpty()) {
            val resultMessageVoList = mutableListOf<MessageVo>().apply {
                voList.forEach { vo ->
                    if (!vo.hasFail()) {
                        add(vo)
                    }
                }
            }
            mutableListOf<Message>().apply {
                for (vo in resultMessageVoList) {
                    add(Message(vo, formatHtml))
                }
            }.also { list ->
                DataSetManager.updateMessageList(workEnvironment, list)
                messageList.addAll(list)
            }
        } else {
            notifyWebApiError(370002)
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<List<Message>>) {
        super.onSetResult(workStatusHandler)

        workStatusHandler.setResult(messageList)
    }
}
