/*
 * Serves as the base class for contact API requests. It adds one mapping from a contact error code
 * to a user-facing message, on top of the errors the parent builder already registers. A static
 * helper tells callers whether an error code means missing contact access.
 */
package com.zalvono.dsmail.net.request.contact

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.request.WebApiError

abstract class ApiBaseContactRequest protected constructor(apiName: String) : ApiRequest(apiName) {

    override fun createErrorBuilder(context: Context): WebApiError.Builder {
        val builder = super.createErrorBuilder(context)

        // Code 1003 shows the no-permission warning for contact editing.
        builder.registerError(WEBAPI_CONTACT_CLIENT_ERR__NO_PERMISSION, R.string.edit_no_permission_contact_warning)

        return builder
    }

    companion object {

        private const val WEBAPI_CONTACT_CLIENT_ERR__NO_PERMISSION = 1003
        private const val WEBAPI_CONTACT_CLIENT_ERR__NO_ADDRESSBOOK_PERMISSION = 1015
        private const val WEBAPI_CONTACT_CLIENT_ERR__INVALID_BOUND_DOMAIN = 5010

        /**
         * Returns true only for 1015, 5010 or the common no-app-privilege code. 1003 is handled by
         * the error builder and is not checked here.
         */
        fun isErrorNoContactPermission(errorCode: Int): Boolean {
            return (errorCode == WEBAPI_CONTACT_CLIENT_ERR__NO_ADDRESSBOOK_PERMISSION) || errorCode == WEBAPI_CONTACT_CLIENT_ERR__INVALID_BOUND_DOMAIN || errorCode == Common.WEBAPI_ERROR.NO_APPPRIVILEGE.code
        }
    }
}
