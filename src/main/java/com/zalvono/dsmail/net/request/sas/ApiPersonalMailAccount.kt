/*
 * Builds a request to the SYNO.Personal.MailAccount web API, which offers only a "get" method.
 * setAsGet selects that method and returns a call whose response is read as
 * PersonalMailAccountGetResponseVo.
 */
package com.zalvono.dsmail.net.request.sas

import com.zalvono.dsmail.net.vos.response.sas.PersonalMailAccountGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

class ApiPersonalMailAccount : ApiRequest(API_NAME) {
    /**
     * Overriding toString makes each constant render as its wire name, so GET renders as "get"
     * rather than "GET".
     */
    private enum class Method(private val value: String) :
        AbstractApiRequest.Method {
        GET(METHOD_NAME_GET);

        override fun toString(): String {
            return value
        }
    }

    fun setAsGet(): ApiRequestCall<PersonalMailAccountGetResponseVo> {
        setApiMethod(Method.GET)
        return generateCall(PersonalMailAccountGetResponseVo::class.java)
    }

    companion object {
        private const val API_NAME = "SYNO.Personal.MailAccount"

        private const val METHOD_NAME_GET = "get"
    }
}
