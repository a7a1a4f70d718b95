/*
 * Sorts a login address into QuickConnect ID, IP, DDNS-style host name or unknown by looking at
 * its host part.
 */
package com.zalvono.dsmail.util

import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import java.net.MalformedURLException
import java.util.regex.Pattern

object LoginDataUtil {

    enum class LoginDataConnectionType {
        QuickConnectId,
        Ddns,
        Ip,
        Unknown
    }

    /**
     * Null or malformed addresses give Unknown. QuickConnect is tested first, then IPv4 or IPv6,
     * and any other host with a dot counts as Ddns.
     */
    fun getConnectionType(address:String?): LoginDataConnectionType {
        if(address==null) {
            return LoginDataConnectionType.Unknown
        }
        val host = try {
            SynoURL(address).host
        } catch (e: MalformedURLException) {
            return LoginDataConnectionType.Unknown
        }
        return when {
            RelayUtil.isQuickConnectId(host) -> LoginDataConnectionType.QuickConnectId
            isIpv4(host) || isIpv6(host) -> LoginDataConnectionType.Ip
            host.contains(".") -> LoginDataConnectionType.Ddns
            else -> LoginDataConnectionType.Unknown
        }
    }

    private fun isIpv4(host:String) = Ipv4Pattern.matcher(host).matches()
    /**
     * More than two colon-separated parts means IPv6, so "fe80::1" splits into three and matches.
     */
    private fun isIpv6(host:String) = host.split(":").size > 2

    /**
     * IPv4_PATTERN is a const and is inlined, so declaring it below this line does not matter.
     */
    private val Ipv4Pattern = Pattern.compile(IPv4_PATTERN)
    private const val IPv4_PATTERN =
        "((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)(\\.|\$)){4}"
}
