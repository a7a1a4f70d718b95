package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that change read status of a message.
 * 
 *
 */
public class MessageSetReadWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {

    /** List of identifier of message to set read */
    private List<Long> mMessageIdList;

    /** Set the message being read or unread */
    private boolean mRead;

    public MessageSetReadWork(WorkEnvironment workEnvironment, List<Long> messageIdList,
            boolean setAsRead) {
        super(workEnvironment);

        // Copied so later changes to the caller's list do not change which messages are marked.
        mMessageIdList = new ArrayList<Long>(messageIdList);
        mRead = setAsRead;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {

        ApiMessage apiMessage = new ApiMessage();
        // One request marks every listed message; setAsRead false marks them unread.
        return apiMessage.setAsSetRead(mMessageIdList, mRead);
    }

}
