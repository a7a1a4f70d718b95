/*
 * Classifies a login address by its host as a QuickConnect ID, an IP address, a dotted domain
 * name, or unknown. Unknown also covers a null or malformed address.
 */
package com.zalvono.dsmail.util.loginlogout

import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import java.net.MalformedURLException
import java.util.regex.Pattern

object LoginDataUtil {
    fun getConnectionType(address: String?): LoginDataConnectionType {
        address ?: return LoginDataConnectionType.Unknown
        val host = try {
            SynoURL(address).host
        } catch (e: MalformedURLException){
            return LoginDataConnectionType.Unknown
        }
        return when {
            RelayUtil.isQuickConnectId(host) -> LoginDataConnectionType.QuickConnectId
            isIpv4(host) -> LoginDataConnectionType.Ip
            isIpv6(host) -> LoginDataConnectionType.Ip
            host.contains(".") -> LoginDataConnectionType.Ddns
            else -> LoginDataConnectionType.Unknown
        }
    }

    private fun isIpv4(host: String): Boolean {
        return Ipv4Pattern.matcher(host).matches()
    }

    private val IPv4_PATTERN = "((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)(\\.|$)){4}"
    private val Ipv4Pattern = Pattern.compile(IPv4_PATTERN)

    /**
     * "fe80::1" splits into 3 pieces and counts as IPv6, while "host:5000" gives 2 and does not.
     */
    private fun isIpv6(host: String): Boolean = host.split(":").size > 2


    enum class LoginDataConnectionType {
        QuickConnectId,
        Ddns,
        Ip,
        Unknown
    }
}
