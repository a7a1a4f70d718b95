/*
 * Combines adding and removing labels on the same threads into one compound work made of two child
 * request works.
 */
package com.zalvono.dsmail.model.work.thread

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadChangeLabelWork(
    workEnvironment: WorkEnvironment,
    private val threadIdList: List<Long>,
    private val toBeAddedLabelIdList: List<Int>,
    private val toBeRemovedLabelIdList: List<Int>,
) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWorkList(): List<AbstractApiRequestWork<*, *>> {
        // Both children get the same thread id list; the add work is first in the list and the
        // remove work second.
        return listOf(
            ThreadAddLabelWork(workEnvironment, threadIdList, toBeAddedLabelIdList),
            ThreadRemoveLabelWork(workEnvironment, threadIdList, toBeRemovedLabelIdList),
        )
    }
}
