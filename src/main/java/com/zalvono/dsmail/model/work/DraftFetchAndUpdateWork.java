/*
 * Fetches one draft by id from the server and stores it in the local data set.
 * onPrepareRequestCall builds a draft get request for mMessageId. onHandleResponse turns each
 * returned MessageVo into a Message, collects them in mResultMessageList and passes the whole list
 * to the DataSetManager in a single update. An empty response list reports a web API error and
 * updates nothing.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Message;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.net.vos.MessageVo;
import com.zalvono.dsmail.net.vos.response.DraftGetResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DraftFetchAndUpdateWork<Result> extends AbstractApiRequestWork<Result, DraftGetResponseVo> {

    // input parameters
    private long mMessageId;

    // instances
    private DataSetManager mDataSetManager;
    /**
     * Created once per work and only appended to, so it holds the messages from the response
     * handled by this instance.
     */
    private List<Message> mResultMessageList = new ArrayList<>();

    public DraftFetchAndUpdateWork(WorkEnvironment workEnvironment, DataSetManager dataSetManager, long messageId) {
        super(workEnvironment);
        this.mDataSetManager = dataSetManager;
        this.mMessageId = messageId;
    }

    @Override
    protected ApiRequestCall<DraftGetResponseVo> onPrepareRequestCall() {
        // The draft get call takes a list of ids, so the single id is wrapped; for message 42 the
        // request carries [42].
        List<Long> messageIdList = new ArrayList<>();
        messageIdList.add(mMessageId);
        return new ApiDraft().setAsGet(messageIdList);
    }

    @Override
    protected void onHandleResponse(DraftGetResponseVo responseVo) {
        List<MessageVo> messageVoList = responseVo.getMessageList();
        int messageCount = messageVoList.size();
        if (messageCount > 0) {
            for (MessageVo messageVo : messageVoList) {
                Message message = new Message(messageVo);
                mResultMessageList.add(message);
            }
            // Called once with the full list, not once per message, so the data set sees every
            // fetched draft in one update.
            mDataSetManager.updateMessageList(mResultMessageList);

        } else {
            // error: the requested draft was not returned
            notifyWebApiError(370001);
        }
    }
}
