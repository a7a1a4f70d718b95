/*
 * Uploads one large file and yields the server-side path that the response reports. checkResponse
 * runs its own test before the base check. A file-operation error code there becomes a
 * HomeFolderException with a message resolved for the context, instead of the base web API error.
 * onHandleResponse then stores the path for getResult.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.exception.HomeFolderException
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.net.vos.response.attachment.AttachmentUploadBigResponseVo
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class AttachmentUploadBigWork(
    workEnvironment: WorkEnvironment,
    private val fileInfo: FileInfo
) : BaseMailClientApiRequestWork<String?, AttachmentUploadBigResponseVo>(
    workEnvironment
) {
    /**
     * Empty until a response is handled; callers treat an empty value as no upload.
     */
    private var _result: String = ""

    override fun onPrepareRequestCall(): ApiRequestCall<AttachmentUploadBigResponseVo> {
        return ApiAttachment().setAsUploadBigSize(fileInfo)
    }

    @Throws(WebApiErrorException::class)
    override fun checkResponse() {
        // Copied to a local val so the null check below can smart-cast it.
        val apiRequest = apiRequest
        val code = responseVo?.error?.code
        if (apiRequest != null && code != null) {
            val errorString = apiRequest.getError(workEnvironment.context, code)
            if (ApiBaseMailClientRequest.isErrorFileOperationFailed(code)) {
                // errorString!! throws NullPointerException if getError returns no message for the
                // code.
                throw HomeFolderException(errorString!!)
            }
        }
        // Any other error code, or a missing request or code, falls through to the base check.
        super.checkResponse()
    }

    override fun onHandleResponse(responseVo: AttachmentUploadBigResponseVo) {
        _result = responseVo.filePath
    }

    override fun getResult(): String {
        return _result
    }
}
