/*
 * Status handler that holds a Context while its work runs and sets it to null after onPostFinally.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler

open class RequestStatusHandlerWithContext<Result>(public var context: Context?) :
    SimpleWorkStatusHandler<Result>() {
    override fun onPostFinally() {
        super.onPostFinally()
        this.context = null
    }
}
