package com.zalvono.dsmail.model.work;

import android.content.Context;

import com.zalvono.dsmail.model.data.Message;
import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.dsmail.net.vos.MessageVo;
import com.zalvono.dsmail.net.vos.response.MessageGetResponseVo;
import com.zalvono.dsmail.providers.util.MessageUtils;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * This work fetches the messages specified by their message ids. The fetched
 * messages will be kept in database, and are provided as a result message list.
 * 
 *
 */
public class MessageFetchWork<Result> extends AbstractApiRequestWork<Result, MessageGetResponseVo> {

    /** List of a specified message identifiers to be fetched */
    private List<Long> mMessageIdList;
    
    /** List of Message object result by fetching a specified message id. */
    private List<Message> mResultMessageList = new ArrayList<Message>();

    public MessageFetchWork(WorkEnvironment workEnvironment, List<Long> messageIdList) {
        super(workEnvironment);

        // Copied so the requested ids stay fixed even if the caller's list changes.
        mMessageIdList = new ArrayList<Long>(messageIdList);
    }

    @Override
    protected ApiRequestCall<MessageGetResponseVo> onPrepareRequestCall() {

        ApiMessage apiMessage = new ApiMessage();
        // A single request fetches all listed ids together.
        return apiMessage.setAsGet(mMessageIdList, false);
    }

    /**
     * Handling response of fetching a message with its id. The fetched messages
     * will be also updated to database.
     */
    @Override
    protected void onHandleResponse(MessageGetResponseVo responseVo) {

        // Handle message fetch result
        List<MessageVo> messageVoResultList = responseVo.getMessageList();

        // Entries flagged as failed are dropped, so the result holds only fetched messages and may
        // be empty.
        for (MessageVo vo : messageVoResultList) {
            if (!vo.hasFail()) {
                Message message = new Message(vo);
                mResultMessageList.add(message);
            }
        }

        // Update database
        Context context = getWorkEnvironment().getContext();
        // The database is written only after the whole response has been converted, one message at
        // a time.
        for (Message message : mResultMessageList) {
            MessageUtils.updateMessage(context, message);
        }
    }

    /**
     * Providing result message list of fetching messages.
     * 
     * @return Result message list of fetching messages.
     */
    public List<Message> getResultMessageList() {
        // Returns the live list, not a copy. It stays empty until a response has been handled.
        return mResultMessageList;
    }
}
