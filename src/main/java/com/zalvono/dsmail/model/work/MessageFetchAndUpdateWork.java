package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Message;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.dsmail.net.vos.MessageVo;
import com.zalvono.dsmail.net.vos.response.MessageGetResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * This work fetches full content of a message specified by a certain message id.
 * The fetched message content will be updated to a {@link DataSetManager}. The fetched
 * message content as the work result are kept in {@link #mResultMessageList}.
 */
public class MessageFetchAndUpdateWork<Result> extends
        AbstractApiRequestWork<Result, MessageGetResponseVo> {

    /**
     * DataSetManager which the fetched message content is updated to
     */
    private DataSetManager mDataSetManager;

    /**
     * A message id to be fetched
     */
    private long mMessageId;

    /**
     * Result list of a Message object encapsulated from a MessageVo object. Initially contains
     * no item.
     */
    private List<Message> mResultMessageList = new ArrayList<Message>();

    /**
     * Set only in the constructor and always false, so the request never asks for a body preview.
     */
    private boolean mIsWithBodyPreview;

    /**
     * The caller's wish for a truncated body, honoured only when the server supports it.
     */
    private boolean mToTryTruncated;

    public MessageFetchAndUpdateWork(WorkEnvironment workEnvironment, DataSetManager dataSetManager,
            long messageId, boolean toTryTruncated) {
        super(workEnvironment);

        mDataSetManager = dataSetManager;
        mMessageId = messageId;

        mIsWithBodyPreview = false;
        mToTryTruncated = toTryTruncated;
    }

    @Override
    protected ApiRequestCall<MessageGetResponseVo> onPrepareRequestCall() {

        // The API takes a list, so the single id is wrapped in a one-element list.
        List<Long> messageIdList = new ArrayList<Long>();
        messageIdList.add(mMessageId);

        ApiMessage apiMessage = new ApiMessage();

        // Truncated flag is only requested from API version 2 on
        boolean reqTruncated = false;
        WorkEnvironment workEnvironment = getWorkEnvironment();

        int apiMessageMaxVersion;
        try {
            // Reads the highest version the server offers for this API. If the API is unknown,
            // reqTruncated stays false and the flag is not sent.
            apiMessageMaxVersion = workEnvironment.getApiManager().fetchAPI(apiMessage.getApiName()).getMaxVersion();
            reqTruncated = apiMessageMaxVersion >= 2;
        } catch (NoApiException e) {
            e.printStackTrace();
        }

        // Truncation is requested only when the caller asks and the server is at version 2 or
        // above; with max version 1, false is sent regardless.
        return apiMessage.setAsGet(messageIdList, mToTryTruncated && reqTruncated, mIsWithBodyPreview);
    }

    /**
     * Handling response of fetching a message with its id. The fetched messages will be updated
     * to the data set manager. An error is notified if no message is returned.
     */
    @Override
    protected void onHandleResponse(MessageGetResponseVo responseVo) {

        List<MessageVo> messageResultList = responseVo.getMessageList();

        // Failed entries are skipped, so the data set may get an empty list when every entry
        // failed. Only a response with no entries at all triggers error 370002.
        if (!messageResultList.isEmpty()) {
            for (MessageVo vo : messageResultList) {
                if (!vo.hasFail()) {
                    Message message = new Message(vo);
                    mResultMessageList.add(message);
                }
            }
            // Update data set
            mDataSetManager.updateMessageList(mResultMessageList);
        } else {
            notifyWebApiError(370002);
        }
    }

}
