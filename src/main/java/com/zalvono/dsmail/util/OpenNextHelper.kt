/*
 * Gives the message viewer, thread list and message pager screens, plus a singleton for the cache
 * side, a shared way to post and subscribe to events on the DataSetManager's event bus, so that
 * the next thread can be opened after an action. The three class subclasses get the manager by
 * field injection, while CacheManager needs init before it posts. MessagePager keeps the current
 * thread order and the undo thread ids, each behind its own read-write lock, and hands out copies,
 * so callers never share the guarded lists.
 */
package com.zalvono.dsmail.util

import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.model.data.ThreadOrderInfo
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.datachanged.RequestShowThreadEvent
import com.zalvono.dsmail.model.datachanged.ThreadListChangedEvent
import com.zalvono.dsmail.model.runtime.DataSetManager
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.inject.Inject

/**
 * Base class and subclasses for helping open the next thread after finished some action in the current one.
 */
sealed class OpenNextHelper private constructor() {
    /**
     * Filled by injection for the three class subclasses. The CacheManager singleton sets it
     * through init, and any use before that throws because the property is lateinit.
     */
    @Inject
    protected lateinit var mDataSetManager: DataSetManager

    /**
     * Read from MainActivity on every access, so it follows the current layout rather than the
     * layout at construction.
     */
    protected val isTwoColumns: Boolean
        protected get() = MainActivity.isTwoColumns

    fun registerEventBus(subscriber: Any) {
        mDataSetManager.eventBus.register(subscriber)
    }

    fun unregisterEventBus(subscriber: Any) {
        mDataSetManager.eventBus.unregister(subscriber)
    }

    class MessageViewer @Inject constructor() : OpenNextHelper() {
        var markAsRemoved = false

        var justDeleteSingleMessage = false

        var justRemoveLabel = false

        var isLeaved = false
    }

    class ThreadList @Inject constructor() : OpenNextHelper() {
        var lastRequestOpenThread: Long? = null // null value means nothing for this field.
        fun postThreadListChangedEvent(threadOrderInfoList: List<ThreadOrderInfo>, sourceClass: Class<*>) {
            val ev = ThreadListChangedEvent(threadOrderInfoList, sourceClass.name)
            mDataSetManager.eventBus.post(ev)
        }
    }

    class MessagePager @Inject constructor() : OpenNextHelper() {
        // Information of the current thread list.
        private val mThreadOrderLock = ReentrantReadWriteLock()
        /**
         * Holds the order last stored by updateThreadOrder. It is replaced as a whole and read
         * only through copies.
         */
        private val mThreadIdOrder = ArrayList<ThreadOrderInfo>()
        /**
         * Maps each thread id to the first nonzero display arrival time seen for it in one-column
         * mode.
         */
        private val mThreadOrderMap = HashMap<Long, Long>()

        // Flag based on Undo Action.
        private val mUndoThreadLock = ReentrantReadWriteLock()
        private val mUndoActionThreadIdList = ArrayList<Long>()
        var alreadyRequestLeaveFlag = false
        var isJustFromNotification = false
        /**
         * Merges the display times first, then swaps the stored order under the write lock. The
         * returned list is the same sorted list that was stored.
         */
        fun updateThreadOrder(threadOrderInfoList: List<ThreadOrderInfo>, dataSourceInfo: DataSourceInfo): List<ThreadOrderInfo> {
            // Merge new ThreadOrderInfo list with old data.
            val toInfoList: List<ThreadOrderInfo> = mergeThreadOrder(threadOrderInfoList, dataSourceInfo)

            // Set data with write lock.
            val readLock = mThreadOrderLock.readLock()
            // A thread cannot upgrade a read lock to the write lock, so the caller's read holds
            // are released first and restored afterwards. If the thread already holds the write
            // lock, it may lock again directly, and nothing is released.
            var readLockHoldCount = 0
            if (mThreadOrderLock.writeHoldCount == 0) {
                readLockHoldCount = mThreadOrderLock.readHoldCount
            }
            for (i in 0 until readLockHoldCount) {
                readLock.unlock()
            }
            val writeLock = mThreadOrderLock.writeLock()
            writeLock.lock()
            try {
                mThreadIdOrder.clear()
                mThreadIdOrder.addAll(toInfoList)
            } finally {
                // Read locks are taken again before the write lock is released, which is an
                // allowed downgrade, so the caller ends with the same holds it came in with.
                for (i in 0 until readLockHoldCount) {
                    readLock.lock()
                }
                writeLock.unlock()
            }
            return toInfoList
        }

        private fun mergeThreadOrder(threadOrderInfoList: List<ThreadOrderInfo>, dataSourceInfo: DataSourceInfo): List<ThreadOrderInfo> {
            // In two-column mode the list comes back untouched and unsorted.
            if (isTwoColumns) {
                return threadOrderInfoList
            }
            val readLock = mThreadOrderLock.readLock()
            var readLockHoldCount = 0
            if (mThreadOrderLock.writeHoldCount == 0) {
                readLockHoldCount = mThreadOrderLock.readHoldCount
            }
            for (i in 0 until readLockHoldCount) {
                readLock.unlock()
            }
            val writeLock = mThreadOrderLock.writeLock()
            writeLock.lock()
            try {
                // Keep the first known "displayTime" of each thread so that it holds its position in one-column mode.
                for (newInfo in threadOrderInfoList) {
                    val tId = newInfo.id
                    val displayArrivalTime = mThreadOrderMap[tId]
                    // Example: the map holds 5 to 100, and an entry for thread 5 arrives with 200,
                    // so the entry is changed in place to 100. A missing or zero stored time is
                    // replaced by the incoming one.
                    if (displayArrivalTime == null || displayArrivalTime == 0L) {
                        mThreadOrderMap[tId] = newInfo.displayArrivalTime
                    } else {
                        newInfo.displayArrivalTime = displayArrivalTime
                    }
                }
            } finally {
                for (i in 0 until readLockHoldCount) {
                    readLock.lock()
                }
                writeLock.unlock()
            }

            // Ascending order for schedule-send folder; others descending.
            return if (dataSourceInfo.isForScheduleSend) {
                // Sorting builds a new list, but its entries are the same objects altered above.
                threadOrderInfoList.sortedBy { it.displayArrivalTime }
            } else {
                threadOrderInfoList.sortedByDescending { it.displayArrivalTime }
            }
        }

        fun getThreadOrder(): ArrayList<ThreadOrderInfo> {
            val readLock = mThreadOrderLock.readLock()
            readLock.lock()
            return try {
                ArrayList(mThreadIdOrder)
            } finally {
                readLock.unlock()
            }
        }

        /**
         * Uses the same release, write and restore sequence as updateThreadOrder.
         */
        fun updateUndoThreadIds(undoThreadIdList: List<Long>) {
            val readLock = mUndoThreadLock.readLock()
            var readLockHoldCount = 0
            if (mUndoThreadLock.writeHoldCount == 0) {
                readLockHoldCount = mUndoThreadLock.readHoldCount
            }
            for (i in 0 until readLockHoldCount) {
                readLock.unlock()
            }
            val writeLock = mUndoThreadLock.writeLock()
            writeLock.lock()
            try {
                mUndoActionThreadIdList.clear()
                mUndoActionThreadIdList.addAll(undoThreadIdList)
            } finally {
                for (i in 0 until readLockHoldCount) {
                    readLock.lock()
                }
                writeLock.unlock()
            }
        }

        /**
         * Returns a copy, so the caller may change it freely.
         */
        fun getUndoThreadIds(): ArrayList<Long> {
            val readLock = mUndoThreadLock.readLock()
            readLock.lock()
            return try {
                ArrayList(mUndoActionThreadIdList)
            } finally {
                readLock.unlock()
            }
        }

        fun postShowThreadEventForTwoColumns(threadId: Long) {
            mDataSetManager.eventBus.post(RequestShowThreadEvent.TwoColumns(threadId))
        }
    }

    object CacheManager : OpenNextHelper() {
        @JvmStatic
        fun init(dataSetManager: DataSetManager) {
            // Must run before postShowUndoThreadEvent, because this object is not created by
            // injection.
            mDataSetManager = dataSetManager
        }

        @JvmStatic
        fun postShowUndoThreadEvent(threadIdList: List<Long>) {
            // The event type depends on the layout at the moment of posting.
            val ev = RequestShowThreadEvent.get(isTwoColumns, threadIdList)
            mDataSetManager.eventBus.post(ev)
        }
    }
}
