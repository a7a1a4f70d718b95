/*
 * Builds the getinfo call on SYNO.MailClient.Setting, choosing the API version from the server's
 * maximum and parsing the reply into MailClientSettingResponseVo.
 */
package com.zalvono.dsmail.net.request

import com.zalvono.dsmail.net.vos.response.MailClientSettingResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiMailClientSetting : ApiBaseMailClientRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        GETINFO(METHOD_NAME_GETINFO);

        override fun toString() = value
    }

    fun setAsGetInfo(): ApiRequestCall<MailClientSettingResponseVo> {
        apiMethod = Method.GETINFO
        // Picks 1 when the server's maxVersion is below 3 and 3 otherwise, never 2: maxVersion 2
        // gives 1 and maxVersion 4 gives 3. The api!! throws if the API info passed in is null.
        versionComputer = VersionComputer { api -> if (api!!.maxVersion < 3) 1 else 3 }
        return generateCall(MailClientSettingResponseVo::class.java)
    }

    companion object {
        const val API_NAME = "SYNO.MailClient.Setting"
        private const val METHOD_NAME_GETINFO = "getinfo"
    }
}
