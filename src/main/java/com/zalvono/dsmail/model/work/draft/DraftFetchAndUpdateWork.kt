/*
 * Fetches one draft by id and wraps each returned entry as a Message using the conversation-mode
 * preference. The messages are written into DataSetManager, and the same list is handed to the
 * result handler.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiDraft
import com.zalvono.dsmail.net.vos.response.draft.DraftGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

internal class DraftFetchAndUpdateWork(
    workEnvironment: WorkEnvironment,
    private val messageId: Long
) : BaseMailClientApiRequestWork<ArrayList<Message>, DraftGetResponseVo>(workEnvironment) {

    /**
     * Public and filled only by onHandleResponse; onSetResult passes this very instance rather
     * than a copy.
     */
    val messageList = ArrayList<Message>()

    override fun onPrepareRequestCall(): ApiRequestCall<DraftGetResponseVo> =
        ApiDraft().setAsGet(listOf(messageId))

    override fun onHandleResponse(responseVo: DraftGetResponseVo) {
        // Read once per response and applied to every converted message.
        val applicationConfiguration = PreferenceUtilities.getUseConversationMode(workEnvironment)

        // An empty message list from the server is treated as an error: nothing is written or
        // added, notifyWebApiError is called with the code below, and messageList stays empty.
        responseVo.messageList.takeIf { it.isNotEmpty() }
            ?.map { Message(it, applicationConfiguration) }
            ?.also {
                DataSetManager.updateMessageList(workEnvironment, it)
                messageList.addAll(it)
            }
            ?: notifyWebApiError(370001)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<ArrayList<Message>>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(messageList)
    }
}
