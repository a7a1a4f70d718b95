/*
 * Fetches the mailbox list from the server, with or without unread counts, and keeps the returned
 * MailboxInfo collection. MailboxListComplexWork reads it through getMailboxInfos after the
 * compound response has been handled. A response that is not a success leaves the stored
 * collection unchanged.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.MailboxInfo;
import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.dsmail.net.vos.response.MailboxListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.Collection;
import java.util.Collections;

/**
 * MailboxList work.
 */

public class MailboxFetchAndUpdateWork extends AbstractApiRequestWork<Object, MailboxListResponseVo> {
    /**
     * Starts as an empty list, so a caller reading before any successful response gets an empty
     * collection instead of null.
     */
    private Collection<MailboxInfo> mMailboxInfos = Collections.emptyList();
    private boolean mIsWithUnreadCount;

    /**
     * The one-argument constructor asks for unread counts.
     */
    public MailboxFetchAndUpdateWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
        this.mIsWithUnreadCount = true;
    }

    public MailboxFetchAndUpdateWork(WorkEnvironment workEnvironment, boolean isWithUnreadCount) {
        super(workEnvironment);
        this.mIsWithUnreadCount = isWithUnreadCount;
    }

    @Override
    protected ApiRequestCall<MailboxListResponseVo> onPrepareRequestCall() {
        return new ApiMailbox().setAsList(mIsWithUnreadCount);
    }

    @Override
    protected void onHandleResponse(MailboxListResponseVo vo) {
        // On failure, the previous value is kept, which is empty unless an earlier response
        // succeeded.
        if (vo.isSuccess()) {
            mMailboxInfos = vo.getMailBoxList();
        }
    }

    public Collection<MailboxInfo> getMailboxInfos() {
        return mMailboxInfos;
    }
}
