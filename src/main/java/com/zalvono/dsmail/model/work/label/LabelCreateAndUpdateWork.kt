/*
 * Creates a label, then refreshes the label list, and reports the new label's id as the result.
 * The prepared list holds the create request followed by a label list fetch with unread counts,
 * and the create work is kept so its id can be read back when the result is set.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class LabelCreateAndUpdateWork
(
        workEnvironment: WorkEnvironment,
        private val mLabelName: String,
        private val mLabelColor: LabelColor,
        private val mParentId: Int
) : AbstractApiCompoundWork<Int>(workEnvironment) {

    private var mHoldLabelCreateWork: LabelCreateWork? = null

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        val labelCreateWork = LabelCreateWork(workEnvironment, mLabelName, mLabelColor, mParentId)
        val labelListFetchWork = LabelFetchAndUpdateWork(workEnvironment)

        mHoldLabelCreateWork = labelCreateWork
        workList.add(labelCreateWork)
        workList.add(labelListFetchWork)
        return workList
    }

    // Falls back to 0 if the request list was never prepared; otherwise it is the create work's
    // id, which stays 0 until that work handles a response.
    private val resultLabelId: Int
        get() = if (mHoldLabelCreateWork != null) mHoldLabelCreateWork!!.resultLabelId else 0

    override fun onSetResult(workStatusHandler: WorkStatusHandler<Int>?) {
        super.onSetResult(workStatusHandler)
        workStatusHandler?.setResult(resultLabelId)
    }
}
