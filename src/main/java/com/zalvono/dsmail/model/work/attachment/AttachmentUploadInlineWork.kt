/*
 * Uploads one file as an inline attachment and returns the id and content id the server assigns,
 * wrapped in a TempInlineImage. onHandleResponse records that pair only when the response reports
 * success. onSetResult then publishes the pair after the base class has set its own result.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.attachment.data.TempInlineImage
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadResponseVo
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class AttachmentUploadInlineWork(
    workEnvironment: WorkEnvironment,
    private val mFileInfo: FileInfo
) : BaseMailClientApiRequestWork<TempInlineImage?, AttachmentUploadResponseVo>(
    workEnvironment
) {
    /**
     * Stays null when the response is not a success, which makes the work's published result null.
     */
    private var mResultTempInlineImage: TempInlineImage? = null
    override fun onPrepareRequestCall(): ApiRequestCall<AttachmentUploadResponseVo> {
        // The true argument is what separates this call from a plain attachment upload through
        // ApiAttachment.setAsUpload.
        return ApiAttachment().setAsUpload(mFileInfo, true)
    }

    override fun onHandleResponse(responseVo: AttachmentUploadResponseVo) {
        if (responseVo.isSuccess) {
            val id: Int = responseVo.id
            val contentId: String = responseVo.contentId
            mResultTempInlineImage = TempInlineImage(id, contentId)
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<TempInlineImage?>) {
        // The base call runs first, so the setResult below is the value left on the handler.
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(mResultTempInlineImage)
    }
}
