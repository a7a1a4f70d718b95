/*
 * Uploads a sticker by its id as an inline image and returns the server's id and content id as a
 * TempInlineImage. It follows the same order as the inline file upload. onHandleResponse keeps the
 * pair only when the response succeeds. onSetResult sets that pair on the handler after the base
 * result.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.attachment.data.TempInlineImage
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class AttachmentUploadStickerWork(
    workEnvironment: WorkEnvironment,
    private val mSticker: Sticker
) : BaseMailClientApiRequestWork<TempInlineImage?, AttachmentUploadResponseVo>(
    workEnvironment
) {
    /**
     * Null unless a successful response arrived, in which case the published result is null.
     */
    private var mResultTempSticker: TempInlineImage? = null
    private var mResultContentId: String? = null
    override fun onPrepareRequestCall(): ApiRequestCall<AttachmentUploadResponseVo> {
        // Only the sticker's id goes into the request; no file data is passed here.
        return ApiAttachment().setAsUploadSticker(mSticker.id)
    }

    override fun onHandleResponse(responseVo: AttachmentUploadResponseVo) {
        // On a failed response both fields keep their previous values, null for a fresh work.
        if (responseVo.isSuccess) {
            val id: Int = responseVo.id
            val contentId: String = responseVo.contentId
            mResultTempSticker = TempInlineImage(id, contentId)
            mResultContentId = responseVo.contentId
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<TempInlineImage?>) {
        super.onSetResult(workStatusHandler)
        // Set after the base call, so this value replaces any result the base placed on the
        // handler.
        workStatusHandler.setResult(mResultTempSticker)
    }
}
