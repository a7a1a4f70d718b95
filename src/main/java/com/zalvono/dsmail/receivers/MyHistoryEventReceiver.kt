/*
 * Forwards account history events to HistoryEventService. An added or updated record, and a record
 * deleted with connection, are each enqueued with their own action string. Request-all events do
 * nothing here.
 */
package com.zalvono.dsmail.receivers

import android.content.Context
import com.zalvono.dsmail.services.HistoryEventService
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver

class MyHistoryEventReceiver : AbstractHistoryEventReceiver() {
    override fun handleAddOrUpdate(context: Context, record: HistoryRecord, sentList: List<String>?) {
        HistoryEventService.enqueueAction(context, record, "ACTION__ADD_OR_UPDATE")
    }
    override fun handleRequestAll(context: Context, senderPackageName: String) = Unit
    override fun handleDeleteOneWithConnection(context: Context, record: HistoryRecord, sentList: List<String>?) {
        HistoryEventService.enqueueAction(context, record, "ACTION__DELETE")
    }
}
