/*
 * Builds a File Station request that creates share links for a list of file paths.
 * setAsCreateShareLink sets the create method and pins the API version to 3. It passes the path
 * list as one parameter and returns a call parsed into ShareLinkCreateResponseVo.
 */
package com.zalvono.dsmail.net.request.filestation

import com.zalvono.dsmail.net.vos.response.attachment.ShareLinkCreateResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiFileSharing : ApiBaseFileStationRequest {

    private enum class Method constructor(private val value: String) : AbstractApiRequest.Method {
        CREATE(METHOD_NAME_CREATE);

        override fun toString(): String {
            return value
        }
    }

    constructor() : super(API_NAME)

    fun setAsCreateShareLink(filePathList: List<String?>): ApiRequestCall<ShareLinkCreateResponseVo> {
        apiMethod = Method.CREATE
        setVersionComputer { 3 }
        // The whole list goes in as one parameter. The element type allows null entries, and they
        // are passed along unfiltered.
        putParam(PARAM_KEY__PATH, filePathList)
        return generateCall(ShareLinkCreateResponseVo::class.java)
    }

    companion object {

        const val API_NAME = "SYNO.FileStation.Sharing"

        private const val METHOD_NAME_CREATE = "create"

        private const val PARAM_KEY__PATH = "path"
    }
}
