/*
 * Declares an abstract base for AI request works that adds nothing to AbstractApiRequestWork
 * except bounding the response type to BasicResponseVo.
 */
package com.zalvono.dsmail.model.work.ai

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

abstract class BaseAIApiRequestWork<Result: Any?, ResponseVo: BasicResponseVo>(
    workEnvironment: WorkEnvironment
) : AbstractApiRequestWork<Result, ResponseVo>(workEnvironment) {
}
