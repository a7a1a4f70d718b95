package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work that sets whether a mailbox specified by its path is subscribed.
 */
public class MailboxSubscribeWork extends AbstractApiRequestWork<Object, BasicResponseVo> {

    /** Path of a mailbox to set whether it is subscribed */
    private String mMailboxPath;

    /** Set the mailbox being subscribed or not */
    private boolean mIsSubscribe;

    /**
     * The mailbox is addressed by its path here, not by the numeric id used by MailboxSetWork.
     */
    public MailboxSubscribeWork(WorkEnvironment workEnvironment, String mailboxPath, boolean isSubscribe) {
        super(workEnvironment);

        mMailboxPath = mailboxPath;
        mIsSubscribe = isSubscribe;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // One request type covers both directions; isSubscribe false clears the subscription.
        return new ApiMailbox().setAsSubscribe(mMailboxPath, mIsSubscribe);
    }

}
