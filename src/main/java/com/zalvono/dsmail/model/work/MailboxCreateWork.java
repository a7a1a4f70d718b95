/*
 * Sends a single mailbox create call with the name and parent id given at construction. The
 * response is parsed as MailboxCreateVo; no response handler is overridden here.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxCreateVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * MailboxCreate work.
 */

public class MailboxCreateWork extends AbstractApiRequestWork<Object, MailboxCreateVo> {
    private String mMailboxName;
    private int mParentId;

    public MailboxCreateWork(WorkEnvironment workEnvironment, String mailboxName, int parentId) {
        super(workEnvironment);
        this.mMailboxName = mailboxName;
        this.mParentId = parentId;
    }

    @Override
    protected ApiRequestCall<MailboxCreateVo> onPrepareRequestCall() {
        // A new request call is built from the stored fields each time this is invoked.
        return new ApiMailbox().setAsCreate(mMailboxName, mParentId);
    }
}
