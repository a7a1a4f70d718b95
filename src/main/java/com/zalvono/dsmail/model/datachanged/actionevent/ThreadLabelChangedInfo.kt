/*
 * Holds the label ids to add and to remove when undoing one thread's label change.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

class ThreadLabelChangedInfo(val toBeAddedLabelIdList: List<Int>, val toBeRemovedLabelIdList: List<Int>)
