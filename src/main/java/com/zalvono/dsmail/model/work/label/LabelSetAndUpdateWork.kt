/*
 * Updates one label, then refreshes labels through LabelListComplexWork with its defaults: unread
 * counts on, and the priority mailbox as set in preferences.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelSetAndUpdateWork
(
        workEnvironment: WorkEnvironment,
        private val mLabelId: Int,
        private val mName: String?,
        private val mLabelColor: LabelColor?,
        private val mParentId: Int?
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        // A null name, color or parent is passed to LabelSetWork as given.
        val labelSetWork = LabelSetWork(workEnvironment, mLabelId, mName, mLabelColor, mParentId)
        val labelListFetchWork = LabelListComplexWork(workEnvironment)

        workList.add(labelSetWork)
        workList.add(labelListFetchWork)

        return workList
    }

}
