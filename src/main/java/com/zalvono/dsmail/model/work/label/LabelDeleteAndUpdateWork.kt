/*
 * Deletes labels, then refreshes them through LabelListComplexWork, which may also fetch the
 * priority mailbox; the result carries no value.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelDeleteAndUpdateWork
(
        workEnvironment: WorkEnvironment,
        labelIdList: List<Int>
) : AbstractApiCompoundWork<Unit>(workEnvironment) {
    // Copied into a new ArrayList, so later changes to the caller's list do not change which ids
    // are deleted.
    private val mLabelIdList: List<Int> = ArrayList(labelIdList)
    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        val labelDeleteWork = LabelDeleteWork(workEnvironment, mLabelIdList)
        val labelListFetchWork = LabelListComplexWork(workEnvironment)
        workList.add(labelDeleteWork)
        workList.add(labelListFetchWork)
        return workList
    }
}
