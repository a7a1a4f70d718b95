/*
 * Uploads an existing sticker as an attachment, identified by its id, and turns a successful
 * response into a TempSticker. That TempSticker carries the original sticker together with the
 * server-assigned id and content id. onHandleResponse fills the result field and onSetResult hands
 * it to the status handler.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Sticker;
import com.zalvono.dsmail.model.data.TempSticker;
import com.zalvono.dsmail.net.request.ApiAttachment;
import com.zalvono.dsmail.net.vos.response.AttachmentUploadStickerResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class AttachmentUploadStickerWork extends AbstractApiRequestWork<TempSticker, AttachmentUploadStickerResponseVo> {

    private Sticker mSticker;

    /**
     * Stays null unless a successful response is handled. onSetResult passes it as it is, so the
     * handler can receive null.
     */
    private TempSticker mResultTempSticker;
    private String mResultContentId;

    public AttachmentUploadStickerWork(WorkEnvironment environment, Sticker sticker) {
        super(environment);
        mSticker = sticker;
    }

    @Override
    protected ApiRequestCall<AttachmentUploadStickerResponseVo> onPrepareRequestCall() {
        return (new ApiAttachment().setAsUploadSticker(mSticker.getId()));
    }

    @Override
    protected void onHandleResponse(AttachmentUploadStickerResponseVo responseVo) {
        if(responseVo.isSuccess()) {
            // Both the attachment id and the content id come from the same successful response, so
            // the TempSticker never mixes values from different uploads.
            mResultTempSticker = new TempSticker(mSticker,
                    responseVo.getId(), responseVo.getContentId());
            mResultContentId = responseVo.getContentId();
        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<TempSticker> handler) {
        super.onSetResult(handler);
        handler.setResult(mResultTempSticker);
    }
}
