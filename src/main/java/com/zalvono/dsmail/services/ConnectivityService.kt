/*
 * Reacts to relay connectivity events. When the relay switches a connection to a new real URL, it
 * carries the session cookies from the old URL to the new one and then asks the cache manager to
 * keep the login alive. When a connection fails, it clears the stored relay record for that key.
 * getRelayRecordKey builds the key the relay layer looks records up by, from the host of the
 * current connection URL and whether its protocol is HTTPS.
 */
package com.zalvono.dsmail.services

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.RelayService
import com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.switchaccount.webapi.extension.require
import java.io.IOException
import java.net.URL

class ConnectivityService : RelayService() {
    override fun onConnectivityChanged(recordKey: RelayRecordKey, oldRecord: RelayRecord, newRecord: RelayRecord) {
        // Kotlin's require throws IllegalArgumentException here, so an empty serverId stops the
        // handler before any cookies are touched.
        require(recordKey.serverId.isNotEmpty()) { "serverId is empty" }

        val oldUrl: URL = oldRecord.realURL.require()
        val newUrl: URL = newRecord.realURL.require()

        // Cookies are copied before tryToKeepLogin runs, so the session held for the old address
        // exists for the new one first.
        StatusManager.getMailWorkEnvironmentInstance().connectionManager.copyCookie(oldUrl, newUrl)
        StatusManager.getCacheManagerInstance().tryToKeepLogin()
    }

    override fun onConnectFail(ioe: IOException, recordKey: RelayRecordKey, record: RelayRecord) {
        super.onConnectFail(ioe, recordKey, record)

        // The base handling runs first, and then this key's record is dropped.
        RelayUtil.clearRelayRecord(recordKey)
    }

    override fun getRelayRecordKey(): RelayRecordKey? {
        // Returns null when no connection URL is set yet, so no key exists.
        val url = StatusManager.getMailWorkEnvironmentInstance().connectionManager.url ?: return null

        val isHttps = RelayCommon.isHttps(url.protocol)
        return RelayRecordKey.getInstance(url.host, isHttps)
    }
}
