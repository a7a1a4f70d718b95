/*
 * A work that sends no request. Running it only sets the given exception on the work, so it always
 * finishes as a failure.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ExceptionWork<Result>(
    private val exceptionToThrow: Exception,
    workEnvironment: WorkEnvironment
) : AbstractWork<Result>(workEnvironment) {

    override fun onWork() {
        exception = exceptionToThrow
    }
}
