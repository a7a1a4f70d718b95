package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that change starred status of a message.
 * 
 *
 */
public class MessageSetStarWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {

    /** List of identifier of message to set starred */
    private List<Long> mMessageIdList;

    /** Set the message being starred or unstarred */
    private boolean mStar;

    public MessageSetStarWork(WorkEnvironment workEnvironment, List<Long> messageIdList,
            boolean setAsStar) {
        super(workEnvironment);

        // Copied so later changes to the caller's list do not change which messages are marked.
        mMessageIdList = new ArrayList<Long>(messageIdList);
        mStar = setAsStar;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {

        ApiMessage apiMessage = new ApiMessage();
        // One request marks every listed message; setAsStar false removes the star.
        return apiMessage.setAsSetStar(mMessageIdList, mStar);
    }

}
