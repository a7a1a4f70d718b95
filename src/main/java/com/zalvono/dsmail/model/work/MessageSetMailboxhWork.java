package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that set the mailbox of a list of specified messages to the specified
 * mailbox.
 * 
 *
 */
public class MessageSetMailboxhWork<Result> extends
        AbstractApiRequestWork<Result, BasicResponseVo> {

    /** List of identifier of message to set mailbox of */
    private List<Long> mMessageIdList;

    /** Mailbox. Target to move messages to */
    private int mMailboxId;

    public MessageSetMailboxhWork(WorkEnvironment workEnvironment, List<Long> messageIdList,
            int mailboxId) {
        super(workEnvironment);

        // Copied so the caller's list can change afterwards without affecting the move.
        mMessageIdList = new ArrayList<Long>(messageIdList);
        mMailboxId = mailboxId;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {

        ApiMessage apiMessage = new ApiMessage();
        // All listed messages go to the single target mailbox in one request. MessageDeleteWork
        // uses this with the trash mailbox.
        return apiMessage.setAsSetMailbox(mMessageIdList, mMailboxId);
    }

}
