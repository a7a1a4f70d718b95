/*
 * Lists the packages installed on the server and records the calendar version read from the
 * response through VersionUtil. Failures are passed to the base work and also logged under the
 * class's simple name.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.runtime.VersionUtil
import com.zalvono.dsmail.net.request.ApiCorePackage
import com.zalvono.dsmail.net.vos.response.PackageListResponseVo
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PackageListWork(private val workEnvironment: WorkEnvironment) :
    AbstractApiRequestWork<Unit, PackageListResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<PackageListResponseVo> {
        return ApiCorePackage().setAsList()
    }

    override fun onHandleResponse(responseVo: PackageListResponseVo) {
        val version = responseVo.getCalendarVersion()
        VersionUtil.setCalendarVersion(workEnvironment, version)
    }

    override fun setException(exception: Exception?) {
        super.setException(exception)
        // Only a non-null exception is logged; a null one still goes to the base setter first.
        exception?.let {
            LogUtil.e(LOG_TAG, "request failed", exception)
        }
    }

    companion object {
        private val LOG_TAG = PackageListWork::class.java.simpleName
    }
}
