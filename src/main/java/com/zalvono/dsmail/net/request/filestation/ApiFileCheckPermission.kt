/*
 * Builds a File Station request that asks the server whether a file of a given name and size may
 * be written. setAsGetWritePermission sets the write method and pins the API version to 3. It
 * fills the parameters from the FileInfo and returns a call parsed into BasicResponseVo.
 */
package com.zalvono.dsmail.net.request.filestation

import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiFileCheckPermission : ApiBaseFileStationRequest {

    private enum class Method constructor(private val value: String) : AbstractApiRequest.Method {
        WRITE(METHOD_NAME_WRITE);

        override fun toString(): String {
            return value
        }
    }

    constructor() : super(API_NAME)

    /**
     * The target folder is always /home, and overwrite is always false. The check therefore
     * concerns writing a new file with this name under /home.
     */
    fun setAsGetWritePermission(fileInfo: FileInfo): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.WRITE
        setVersionComputer { 3 }
        putParam(PARAM_KEY__PATH, PATH_HOME)
        putParam(PARAM_KEY__FILE_NAME, fileInfo.name)
        // The size is taken from FileInfo, so the check can take the file's length into account.
        putParam(PARAM_KEY__SIZE, fileInfo.size)
        putParam(PARAM_KEY__OVERWRITE, false)
        return generateCall(BasicResponseVo::class.java)
    }

    companion object {

        const val API_NAME = "SYNO.FileStation.CheckPermission"

        private const val METHOD_NAME_WRITE = "write"

        private const val PARAM_KEY__PATH = "path"
        private const val PARAM_KEY__FILE_NAME = "filename"
        private const val PARAM_KEY__SIZE = "size"
        private const val PARAM_KEY__OVERWRITE = "overwrite"

        private const val PATH_HOME = "/home"
    }
}
