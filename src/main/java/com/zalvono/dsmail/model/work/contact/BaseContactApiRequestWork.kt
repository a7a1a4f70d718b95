/*
 * Base for contact API request works that swaps in a contact-specific error interpreter, built
 * from the work environment's context and the current API request.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.net.interpreters.ContactWebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

abstract class BaseContactApiRequestWork<Result, ResponseType : BasicResponseVo>(workEnvironment: WorkEnvironment) : AbstractApiRequestWork<Result, ResponseType>(workEnvironment) {
    override fun generateWebApiErrorInterpreter(): WebApiErrorInterpreter {
        val context = workEnvironment.context
        // A null apiRequest makes this throw IllegalStateException, and a null context fails at
        // the !! with a NullPointerException.
        return apiRequest?.let {
            ContactWebApiErrorInterpreter(context!!, it)
        } ?: throw IllegalStateException("apiRequest is null")
    }
}
