/*
 * Fixed IDs that keep the history-event and connectivity jobs distinct.
 */
package com.zalvono.dsmail

object JobId {
    const val HISTORY_EVENT_JOB_ID = 34658
    const val CONNECTIVITY_JOB_ID = 1585
}
