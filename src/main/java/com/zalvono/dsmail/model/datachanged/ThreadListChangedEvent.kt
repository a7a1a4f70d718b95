package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.Constant
import com.zalvono.dsmail.model.data.ThreadOrderInfo

/**
 * Notify UI that something has changed for thread list information.
 */
class ThreadListChangedEvent(
    val threadOrderInfoList: List<ThreadOrderInfo>,
    val source: String
) {

    /**
     * The hex identity hash tells separate events apart in logs; source is left out.
     */
    override fun toString(): String {
        return this.javaClass.simpleName + "[@" + hashCode().toString(Constant.RADIX_HEX) + "] " +
                threadOrderInfoList
    }
}
