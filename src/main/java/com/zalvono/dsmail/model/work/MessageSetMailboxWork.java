/*
 * Builds the request that moves a group of messages into one mailbox; the constructor stores the
 * message IDs and target mailbox ID, and onPrepareRequestCall turns them into an API call whose
 * reply is a basic response.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.net.request.ApiMessage;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MessageSetMailboxWork<Result>
        extends BaseMailClientApiRequestWork<Result, BasicResponseVo> {

    private List<Long> mMessageIdList;
    private int mMailboxId;

    public MessageSetMailboxWork(WorkEnvironment environment, List<Long> messageIdList, int mailboxId) {
        super(environment);
        // Copies the caller's list so later changes to it do not change which IDs are sent; a null
        // list throws here.
        mMessageIdList = new ArrayList<>(messageIdList);
        mMailboxId = mailboxId;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        ApiMessage apiMessage = new ApiMessage();
        // Both stored values are passed through unchanged.
        return apiMessage.setAsSetMailbox(mMessageIdList, mMailboxId);
    }
}
