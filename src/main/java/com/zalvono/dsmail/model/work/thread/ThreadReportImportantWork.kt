/*
 * Sends the server request that sets or clears the important flag on threads. The request is built
 * by ApiThread.setAsSetImportant from the ids and flag given at construction.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiThread
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadReportImportantWork(workEnvironment: WorkEnvironment, idList: List<Long>, private val mReportAsImportant: Boolean) : BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiThread().setAsSetImportant(mIdListList, mReportAsImportant)
    }

    /**
     * Copying the list means later changes to the caller's list do not alter the request.
     */
    private val mIdListList: List<Long> = ArrayList(idList)

}
