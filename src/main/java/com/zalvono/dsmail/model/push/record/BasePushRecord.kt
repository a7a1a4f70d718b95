package com.zalvono.dsmail.model.push.record

import com.zalvono.dsmail.util.loginlogout.LoginDataUtil.LoginDataConnectionType

/**
 * One pairing of a login (its history record hash) with the push server, as stored by
 * BasePushRecordManager in JSON.
 */
open class BasePushRecord(
    val recordHash: Int,
    var dsId: String,
    var dsAccountId: String,
    var snsSite: String,
    var dsToken: String,
    var connectionType: LoginDataConnectionType,
    var sasKey: String? = null,
    var status: PushRecordStatus = PushRecordStatus.ACTIVE,
) {

    /**
     * Records written before the status existed come back from JSON without one.
     */
    @Suppress("SENSELESS_COMPARISON")
    open fun requireMigration(): Boolean = status == null || connectionType == null

    /**
     * Such records were all in use, so they become ACTIVE; an unknown connection type sorts last.
     */
    @Suppress("SENSELESS_COMPARISON")
    open fun doMigration() {
        if (status == null) status = PushRecordStatus.ACTIVE
        if (connectionType == null) connectionType = LoginDataConnectionType.Unknown
    }
}
