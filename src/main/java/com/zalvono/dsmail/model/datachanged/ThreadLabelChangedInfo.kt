package com.zalvono.dsmail.model.datachanged

/**
 * Holds the label ids to add and to remove for one thread.
 */
class ThreadLabelChangedInfo(
        val toBeAddedLabelIdList: Collection<Int>,
        val toBeRemovedLabelIdList: Collection<Int>
)
