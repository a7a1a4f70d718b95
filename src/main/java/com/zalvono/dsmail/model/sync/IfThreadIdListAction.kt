/*
 * Exposes the thread ids an action touches, whatever the concrete action type.
 */
package com.zalvono.dsmail.model.sync

interface IfThreadIdListAction {
    fun getThreadIdList(): List<Long>
}
