package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that reports messages as spam or not spam.
 * 
 *
 */
public class MessageReportSpamWork<Result> extends
        AbstractApiRequestWork<Result, BasicResponseVo> {

    /** List of identifier of message to set report spam */
    private List<Long> mIdListList;

    /** Mailbox id sent with the report */
    private int mMailboxId;

    /** Set the message being reported as spam or not */
    private boolean mReportAsSpam;

    public MessageReportSpamWork(WorkEnvironment workEnvironment, List<Long> idList,
            int mailboxId, boolean setAsSpam) {
        super(workEnvironment);

        // Copied so the request is unaffected by later changes to the caller's list.
        mIdListList = new ArrayList<Long>(idList);
        mMailboxId = mailboxId;
        mReportAsSpam = setAsSpam;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {

        ApiMessage apiMessage = new ApiMessage();
        // The mailbox id is sent along with the ids; setAsSpam false reports the messages as not
        // spam.
        return apiMessage.setAsReportSpam(mIdListList, mMailboxId, mReportAsSpam);
    }

}
