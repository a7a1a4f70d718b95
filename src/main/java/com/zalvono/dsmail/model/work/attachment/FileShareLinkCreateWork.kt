/*
 * Creates share links for several FileStation paths in one request and returns them as a
 * path-to-URL map, filled by onHandleResponse and exposed by getResult.
 */
package com.zalvono.dsmail.model.work.attachment

import com.zalvono.dsmail.net.request.filestation.ApiFileSharing
import com.zalvono.dsmail.net.vos.response.attachment.ShareLinkCreateResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

import java.util.LinkedHashMap

class FileShareLinkCreateWork(
    workEnvironment: WorkEnvironment,
    private val fileStationPathList: List<String>,
) : AbstractApiRequestWork<Map<String, String>, ShareLinkCreateResponseVo>(workEnvironment) {

    private val pathToUrlMap: MutableMap<String, String> = LinkedHashMap()

    override fun onPrepareRequestCall(): ApiRequestCall<ShareLinkCreateResponseVo> = ApiFileSharing().setAsCreateShareLink(fileStationPathList)

    override fun onHandleResponse(responseVo: ShareLinkCreateResponseVo) {
        // zip pairs paths and URLs by position and stops at the shorter list, so any unmatched
        // entries are dropped. The LinkedHashMap keeps them in request order.
        pathToUrlMap.putAll(fileStationPathList.zip(responseVo.getUrlList()))
    }

    override fun getResult() = pathToUrlMap
}
