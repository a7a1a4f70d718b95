package com.zalvono.sylibx.syhttp3.relay

import java.net.URL

/**
 * One entry of the relay record table: the real address a QuickConnect ID was resolved to.
 */
data class RelayRecord(val realURL: URL?)
