/*
 * Builds a typed call that lists packages through the SYNO.Core.Package API at version 2 and
 * parses the reply into PackageListResponseVo.
 */
package com.zalvono.dsmail.net.request

import com.zalvono.dsmail.net.vos.response.PackageListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

/**
 * Extends ApiRequest directly, so it gets only the base error messages and none of the mail client
 * ones.
 */
class ApiCorePackage : ApiRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        /**
         * Returns the wire name "list"; the default enum toString would give "LIST".
         */
        override fun toString() = value
    }

    fun setAsList(): ApiRequestCall<PackageListResponseVo> {
        apiMethod = Method.LIST
        // The version is fixed at 2, whatever the server offers.
        versionComputer = ApiRequest.VersionComputer { 2 }
        return generateCall(PackageListResponseVo::class.java)
    }

    companion object {
        const val API_NAME = "SYNO.Core.Package"
        private const val METHOD_NAME_LIST = "list"
    }
}
