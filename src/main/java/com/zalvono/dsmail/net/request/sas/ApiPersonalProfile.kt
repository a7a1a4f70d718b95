/*
 * Wraps the SYNO.Personal.Profile web API with two operations. setAsGetSelf fetches the current
 * user's profile, and setAsList fetches the profiles of named accounts. Each setter selects its
 * method, adds any parameters, and then generates a call typed to that method's response class.
 */
package com.zalvono.dsmail.net.request.sas

import com.zalvono.dsmail.net.vos.response.sas.PersonalProfileGetSelfResponseVo
import com.zalvono.dsmail.net.vos.response.sas.PersonalProfileListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

class ApiPersonalProfile : ApiRequest(API_NAME) {
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        GET(METHOD_NAME_GET), LIST(METHOD_NAME_LIST);

        override fun toString(): String {
            return value
        }
    }

    fun setAsGetSelf(): ApiRequestCall<PersonalProfileGetSelfResponseVo> {
        setApiMethod(Method.GET)
        return generateCall(PersonalProfileGetSelfResponseVo::class.java)
    }

    fun setAsList(accounts: List<String>): ApiRequestCall<PersonalProfileListResponseVo> {
        setApiMethod(Method.LIST)
        // The account names are passed as a list under the "users" key.
        putParam(PARAM_KEY__USERS, accounts)
        return generateCall(PersonalProfileListResponseVo::class.java)
    }

    companion object {
        private const val API_NAME = "SYNO.Personal.Profile"

        private const val METHOD_NAME_GET = "get"
        private const val METHOD_NAME_LIST = "list"

        private const val PARAM_KEY__USERS = "users"
    }
}
