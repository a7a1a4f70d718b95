/*
 * Holds the ids of threads to show, tagged by column mode. The companion's get picks the
 * TwoColumns or SingleColumn subclass from a flag, and each single-id constructor wraps its id in
 * a one-element list.
 */
package com.zalvono.dsmail.model.datachanged

/**
 * Request to show thread(s) in single or two column mode.
 */
sealed class RequestShowThreadEvent
private constructor(val threadIdList: List<Long>) {
    private constructor(threadId: Long) : this(listOf(threadId))

    class SingleColumn : RequestShowThreadEvent {
        constructor(threadId: Long) : this(listOf(threadId))

        constructor(threadIdList: List<Long>) : super(threadIdList)
    }

    class TwoColumns : RequestShowThreadEvent {
        constructor(threadId: Long) : this(listOf(threadId))

        constructor(threadIdList: List<Long>) : super(threadIdList)
    }

    companion object {
        /**
         * For example, get(false, listOf(7L)) yields a SingleColumn whose threadIdList is [7].
         */
        fun get(isTwoColumn: Boolean, threadIdList: List<Long>): RequestShowThreadEvent {
            return when (isTwoColumn) {
                true -> TwoColumns(threadIdList)
                else -> SingleColumn(threadIdList)
            }
        }
    }
}
