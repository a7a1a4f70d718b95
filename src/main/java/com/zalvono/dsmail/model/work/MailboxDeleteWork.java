/*
 * Sends one mailbox delete call for the ids given at construction. The response is parsed only as
 * a BasicResponseVo, and nothing is stored from it.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * MailboxDelete work.
 */

public class MailboxDeleteWork extends AbstractApiRequestWork<Object, BasicResponseVo> {
    private List<Integer> mMailboxIdList;

    public MailboxDeleteWork(WorkEnvironment workEnvironment, List<Integer> mailboxIdList) {
        super(workEnvironment);
        // Copied so the caller's list can change afterwards without affecting the request.
        this.mMailboxIdList = new ArrayList<>(mailboxIdList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiMailbox().setAsDelete(mMailboxIdList);
    }
}
