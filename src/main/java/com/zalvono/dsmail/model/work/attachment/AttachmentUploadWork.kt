package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.attachment.data.TempAttachment
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadResponseVo
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import java.util.UUID

/**
 * Uploads a local file to the backend (ApiAttachment upload).
 *
 * - Client-side size pre-validation before issuing the request.
 * - Exposes the resulting [TempAttachment] (or null on failure) as the work result.
 *
 * @param mTempId          Temporary id given to the uploaded attachment.
 * @param mFileInfo        Local file descriptor to upload.
 * @param mFromMail        Sender address used for max-size lookup.
 */
class AttachmentUploadWork(
    workEnvironment: WorkEnvironment,
    private val mTempId: UUID,
    private val mFileInfo: FileInfo,
    private val mFromMail: String,
) : BaseMailClientApiRequestWork<TempAttachment?, AttachmentUploadResponseVo>(workEnvironment) {

    /**
     * Stays null unless the server reports success, so the work result is null on any failure.
     */
    private var mResultTempAttachment: TempAttachment? = null

    override fun onPreValidate(): Boolean {
        val allowMax = StatusManager.getAccountManagerInstance().getMaxAttachmentSize(mFromMail)
        // Only sizes strictly above the account limit are rejected. A file exactly at the limit
        // goes on to upload.
        if (mFileInfo.size > allowMax) {
            onPrepareRequest()
            // Attachment size limit error.
            notifyWebApiError(370003)
            // Returning false rejects the work locally, after the size error has been reported.
            return false
        }
        return super.onPreValidate()
    }

    override fun onPrepareRequestCall(): ApiRequestCall<AttachmentUploadResponseVo> = mFileInfo.let { fileInfo ->
        ApiAttachment().setAsUpload(fileInfo, false)
    }

    override fun onHandleResponse(responseVo: AttachmentUploadResponseVo) {
        if (responseVo.isSuccess) {
            // Keeps both the server id and the caller's temp id, and is marked uploaded before it
            // becomes the result.
            mResultTempAttachment = TempAttachment(responseVo.id.toLong(), mTempId, mFileInfo).apply {
                setUploadSuccess()
            }
        }
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<TempAttachment?>) {
        super.onSetResult(workStatusHandler)

        // Null when the size check or the upload failed.
        workStatusHandler.setResult(mResultTempAttachment)
    }
}
