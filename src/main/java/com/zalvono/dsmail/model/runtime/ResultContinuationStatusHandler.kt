/*
 * Bridges SimpleWorkStatusHandler callbacks to a coroutine: a posted result resumes the
 * Continuation as is, and a posted exception resumes it with Result.failure wrapping that
 * exception.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Status handler which resumes a continuation on finished.
 *
 */
class ResultContinuationStatusHandler<T>(private val cont: Continuation<Result<T>>) :
    SimpleWorkStatusHandler<Result<T>>() {

    override fun onPostResult(result: Result<T>) {
        super.onPostResult(result)
        cont.resume(result)
    }

    override fun onPostException(exception: Exception) {
        super.onPostException(exception)
        cont.resume(Result.failure(exception))
    }
}
