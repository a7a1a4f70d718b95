/*
 * Overwrites an existing server draft with a composing message and reports the draft id as its
 * result. onPrepareRequestCall sends mMessage to mDraftId. onHandleResponse records the id only on
 * a successful response, and onSetResult passes that value to the handler.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class DraftSetWork extends AbstractApiRequestWork<Long, BasicResponseVo> {

    // input parameters
    private long mDraftId = 0;
    private ComposingMessage mMessage;
    /**
     * Stays 0 unless a successful response was handled, so a result of 0 means the set did not
     * succeed.
     */
    private long mResultDraftId = 0;

    public DraftSetWork(WorkEnvironment workEnvironment, long draftId, ComposingMessage message) {
        super(workEnvironment);
        this.mMessage = message;
        this.mDraftId = draftId;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiDraft().setAsSet(mDraftId, mMessage);
    }

    @Override
    protected void onHandleResponse(BasicResponseVo responseVo) {
        if (responseVo.isSuccess()) {
            // The set response carries no id of its own, so success echoes the input id; with
            // draft 17 the result becomes 17.
            mResultDraftId = mDraftId;
        }
    }

    /*
     * override
     */
    @Override
    protected void onSetResult(WorkStatusHandler<Long> handler) {
        super.onSetResult(handler);

        if (null != handler) {
            handler.setResult(mResultDraftId);
        }
    }
}
