/*
 * Base for contact query works that push the fetched data into the user's SynoContactManager once
 * the response has been handled. The final override runs the superclass handling and then calls
 * doUpdate in a finally block. Subclasses only implement the abstract doUpdate(contactManager) to
 * apply what they collected.
 */
package com.zalvono.dsmail.model.work.contact

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

abstract class BaseContactQueryApiRequestWork<Result, ResponseType : BasicResponseVo>(workEnvironment: WorkEnvironment) : BaseContactApiRequestWork<Result, ResponseType>(workEnvironment) {
    @Throws(WebApiErrorException::class)
    final override fun internalEntirelyHandledResponse(responseVo: ResponseType): Boolean {
        // Because of the finally, doUpdate runs even when super throws WebApiErrorException, so
        // subclasses apply whatever they had collected, possibly nothing.
        try {
            return super.internalEntirelyHandledResponse(responseVo)
        } finally {
            doUpdate()
        }
    }

    private fun doUpdate() {
        // Without a user component the update is skipped silently.
        val userComponent = App.getInstance().userComponent ?: return
        val synoContactManager = userComponent.contactManager().synoContactManager
        // A manager of any other type is skipped, so subclasses only ever receive a
        // SynoContactManager.
        if (synoContactManager is SynoContactManager) {
            doUpdate(synoContactManager)
        }
    }

    protected abstract fun doUpdate(contactManager: SynoContactManager)
}
