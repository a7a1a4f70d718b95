/*
 * Supplies the mail-client base for API request works: it plugs a MailPlusWebApiErrorInterpreter
 * into the error-interpretation hook of AbstractApiRequestWork, so subclasses get that interpreter
 * for failed requests.
 */
package com.zalvono.dsmail.model.work.base

import com.zalvono.dsmail.net.interpreters.MailPlusWebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

abstract class BaseMailClientApiRequestWork<Result, ResponseType : BasicResponseVo?>(
    workEnvironment: WorkEnvironment
) : AbstractApiRequestWork<Result, ResponseType>(workEnvironment) {

    override fun generateWebApiErrorInterpreter(): WebApiErrorInterpreter {
        // Needs both the environment's context and the current apiRequest when the hook runs. A
        // null context throws NullPointerException through !!, and a null apiRequest throws
        // IllegalStateException through error().
        return MailPlusWebApiErrorInterpreter(workEnvironment.context!!, apiRequest ?: error("apiRequest is null"))
    }
}
