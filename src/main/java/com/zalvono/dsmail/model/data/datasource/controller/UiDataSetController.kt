/*
 * A controller whose four write methods do nothing, so only the base class's data source tracking
 * and null query take effect.
 */
package com.zalvono.dsmail.model.data.datasource.controller

import com.zalvono.dsmail.model.data.thread.MessageThread

class UiDataSetController : AbsDataSetController() {

    override fun insert(threadList: List<MessageThread>, totalCount: Int) {
        // no op
    }

    override fun replace(
        threadList: List<MessageThread>,
        totalCount: Int,
        saveDbInAnotherThread: Boolean
    ) {
        // no op
    }

    override fun update(threadList: List<MessageThread>) {
        // no op
    }

    override fun remove(threadIdList: List<Long>) {
        // no op
    }
}
