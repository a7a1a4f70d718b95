/*
 * Moves a list of threads to one mailbox by sending a set-mailbox request with the thread ids and
 * the target mailbox id. The id list is copied at construction, and the base class handles the
 * response.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiThread;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ThreadMoveMailboxWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    private List<Long> mIdListList;
    private int mMailboxId;

    public ThreadMoveMailboxWork(WorkEnvironment environment, List<Long> idList, int mailboxId) {
        super(environment);
        mIdListList = new ArrayList<>(idList);
        mMailboxId = mailboxId;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiThread().setAsSetMailbox(mIdListList, mMailboxId);
    }
}
