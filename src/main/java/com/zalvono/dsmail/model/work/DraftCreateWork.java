/*
 * Saves a composing message as a new draft on the server and returns the new draft id as the
 * work's result. The id is read from the response only when the response reports success.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.net.vos.response.DraftCreateVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class DraftCreateWork extends AbstractApiRequestWork<Long, DraftCreateVo> {

    private ComposingMessage mMessage;

    /**
     * Defaults to 0, so a failed response gives the handler 0 rather than a draft id.
     */
    private long mResultDraftId;

    public DraftCreateWork(WorkEnvironment environment, ComposingMessage message) {
        super(environment);
        mMessage = message;
    }

    @Override
    protected ApiRequestCall<DraftCreateVo> onPrepareRequestCall() {
        return (new ApiDraft().setAsCreate(mMessage));
    }

    @Override
    protected void  onHandleResponse(DraftCreateVo responseVo) {
        if (responseVo.isSuccess()) {
            mResultDraftId = responseVo.getId();
        }
    }

    @Override
    protected void  onSetResult(WorkStatusHandler<Long> handler) {
        super.onSetResult(handler);
        // A null handler is skipped after the base call, so no result is set in that case.
        if(handler != null){
            handler.setResult(mResultDraftId);
        }
    }
}
