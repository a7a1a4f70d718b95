/*
 * Creates a new draft from a composing message and sends it in one request, yielding the id
 * returned by the server as the work's result. onHandleResponse stores the id, and onSetResult
 * passes it to the handler when one is given.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.net.vos.response.DraftSendVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class DraftCreateAndSendWork extends AbstractApiRequestWork<Long, DraftSendVo> {

    private ComposingMessage mMessage;

    /**
     * Stays 0 if no response is handled. The id is taken without checking isSuccess, unlike in
     * DraftCreateWork.
     */
    private long mResultDraftId = 0;

    public DraftCreateAndSendWork(WorkEnvironment environment, ComposingMessage message) {
        super(environment);
        mMessage = message;
    }

    @Override
    protected ApiRequestCall<DraftSendVo> onPrepareRequestCall() {
        return (new ApiDraft().setAsSendNewMessage(mMessage));
    }

    @Override
    protected void  onHandleResponse(DraftSendVo responseVo) {
        mResultDraftId = responseVo.getId();
    }

    @Override
    protected void  onSetResult(WorkStatusHandler<Long> handler) {
        super.onSetResult(handler);
        if(handler != null){
            handler.setResult(mResultDraftId);
        }
    }
}
