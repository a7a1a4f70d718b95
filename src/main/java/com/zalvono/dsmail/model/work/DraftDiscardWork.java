/*
 * Deletes one or more drafts on the server in a single request, built from either one id or a list
 * of ids. The ids are copied into the work's own list at construction, so later changes to the
 * caller's list do not alter the request.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DraftDiscardWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {

    private List<Long> mDraftIdList = new ArrayList<>();

    public DraftDiscardWork(WorkEnvironment environment, long draftId) {
        super(environment);
        mDraftIdList.add(draftId);
    }

    public DraftDiscardWork(WorkEnvironment environment, List<Long> draftIdList) {
        super(environment);
        mDraftIdList.addAll(draftIdList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return (new ApiDraft().setAsDelete(mDraftIdList));
    }

}
