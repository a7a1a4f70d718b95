/*
 * Keeps calendar push pairings through BasePushRecordManager as plain BasePushRecord, built from
 * the login fields PushRecordHelper.addRecord passes in.
 */
package com.zalvono.dsmail.model.push.record

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.util.loginlogout.LoginDataUtil.LoginDataConnectionType

/**
 * The calendar package's records, under their own "calendar_" preference keys.
 */
class CalendarPushRecordManager(context: Context) : BasePushRecordManager<BasePushRecord>(
    context,
    recordMapType = object : TypeToken<HashMap<Int, BasePushRecord>>() {}.type,
    preferenceKeyPrefix = "calendar_",
) {

    // Calendar records add no fields, so each new one takes the defaults: no SAS key and ACTIVE
    // status.
    fun addRecord(
        recordHash: Int,
        dsId: String,
        dsAccountId: String,
        snsSite: String,
        dsToken: String,
        connectionType: LoginDataConnectionType,
    ) {
        // The hash serves both as the map key and as the record's own recordHash.
        addRecord(recordHash, BasePushRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType))
    }
}
