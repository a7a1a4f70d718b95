/*
 * Discards a draft that exists only on the device by deleting its whole thread from local storage,
 * with no server request.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LocalDraftDiscardWork(workEnvironment: WorkEnvironment, private val mDraftThreadId: Long) : AbstractWork<Unit>(workEnvironment) {
    override fun onWork() {
        val threadIdList = ArrayList<Long>()
        threadIdList.add(mDraftThreadId)
        ThreadUtils.deleteThread(workEnvironment.context, threadIdList)
    }

}
