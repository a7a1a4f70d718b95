/*
 * Requests the list of virtual mailboxes and keeps the returned VirtualMailboxInfo collection.
 * MailboxListComplexWork adds this work only when customized archive is supported, and reads the
 * collection after the compound response.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.VirtualMailboxInfo;
import com.zalvono.dsmail.net.request.ApiMailbox;
import com.zalvono.dsmail.net.vos.response.MailboxListVirtualResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.Collection;
import java.util.Collections;

/**
 * MailboxListVirtual work.
 */

public class MailboxListVirtualWork<Result> extends AbstractApiRequestWork<Result, MailboxListVirtualResponseVo> {
    /**
     * Starts empty, so getVirtualMailboxInfos returns an empty collection if no response has been
     * handled.
     */
    private Collection<VirtualMailboxInfo> mVirtualMailboxInfoList = Collections.emptyList();

    public MailboxListVirtualWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected ApiRequestCall<MailboxListVirtualResponseVo> onPrepareRequestCall() {
        return new ApiMailbox().setAsListVirtual();
    }

    @Override
    protected void onHandleResponse(MailboxListVirtualResponseVo vo) {
        super.onHandleResponse(vo);
        // The collection is replaced without checking isSuccess on the response, unlike
        // MailboxFetchAndUpdateWork.
        mVirtualMailboxInfoList = vo.getVirtualMailboxInfoList();
    }

    public Collection<VirtualMailboxInfo> getVirtualMailboxInfos() {
        return mVirtualMailboxInfoList;
    }
}
