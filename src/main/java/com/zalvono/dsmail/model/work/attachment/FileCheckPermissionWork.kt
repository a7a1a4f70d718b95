package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.net.exception.HomeFolderException
import com.zalvono.dsmail.net.request.filestation.ApiFileCheckPermission
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * Verifies write permission on a [com.zalvono.dsmail.util.file.FileInfo]'s target folder in FileStation.
 *
 * Overrides [checkResponse] to throw [HomeFolderException] whenever the API returns an error code.
 *
 * @param fileInfo Target file whose destination folder's writability should be checked.
 */
class FileCheckPermissionWork(
    workEnvironment: WorkEnvironment,
    private val fileInfo: FileInfo,
) : AbstractApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> = fileInfo.let { fileInfo ->
        ApiFileCheckPermission().setAsGetWritePermission(fileInfo)
    }

    @Throws(WebApiErrorException::class)
    override fun checkResponse() {
        val apiRequest: ApiRequest? = apiRequest
        val responseVo: BasicResponseVo? = responseVo
        val errorCode = responseVo?.error?.code
        if (apiRequest != null && errorCode != null) {
            // Relies on getError resolving every code. A null here throws before the folder
            // exception is built.
            val error = apiRequest.getError(workEnvironment.context, errorCode)!!
            throw HomeFolderException(error)
        }

        super.checkResponse()
    }
}
