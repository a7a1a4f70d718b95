package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work to set the name and the parent of a mailbox specified by its id.
 */
public class MailboxSetWork extends AbstractApiRequestWork<Object, BasicResponseVo> {

    /** Id of a mailbox whose name to be set */
    private int mMailboxId;

    /** New name of mailbox */
    private String mMailboxName;

    /** Parent id of mailbox */
    private Integer mParentId;

    /**
     * Values are kept as given; parentId is boxed and goes to the request unchanged, null
     * included.
     */
    public MailboxSetWork(WorkEnvironment workEnvironment, int mailboxId, String mailboxName, Integer parentId) {
        super(workEnvironment);

        mMailboxId = mailboxId;
        mMailboxName = mailboxName;
        mParentId = parentId;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // A new ApiMailbox is built on every call, so each preparation yields its own request.
        return new ApiMailbox().setAsSet(mMailboxId, mMailboxName, mParentId);
    }

}
