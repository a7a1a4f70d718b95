/*
 * Decides whether a link belongs to a shared connection and whether its path is one the owning app
 * handles. isSameConnection either compares a quickconnect id pulled from the link or compares
 * host, port and alias. isPatternMatched runs that check and the app exclusion first. It then
 * strips the id and alias segments and tests the remaining path against the patterns.
 */
package com.zalvono.sylibx.synointeractableinfo

import android.net.Uri
import com.zalvono.sylibx.synointeractableinfo.data.SharedInfo

object LinkParser {
    /**
     * Parse a link
     *
     * @param urlString the link
     * @param sharedInfo the info object
     * @return true if the link is associated to the given info object
     */
    fun isSameConnection(urlString: String, sharedInfo: SharedInfo): Boolean {
        val ipAddress = sharedInfo.address
        val sharedPort = sharedInfo.port
        val sharedAlias = sharedInfo.alias

        val uri = Uri.parse(urlString)
        // A link with no host never matches.
        val urlHost = uri.host ?: return false
        if (sharedInfo.isQuickConnectId) {
            // Matches "//foo.quickconnect.to", capturing "foo" as the id to compare.
            Regex("(?i)//([^.]+)\\.quickconnect\\.(?:to|cn)(?:\\d+)?").find(urlString)?.let {
                return ipAddress == it.groupValues[1]
            }
            // Matches hosts with two labels before quickconnect, e.g. "//foo.bar.quickconnect.cn"
            // captures "foo".
            Regex("(?i)//(?:.+\\.)?(.+)\\..+\\.quickconnect\\.(?:to|cn)(?:\\d+)?").find(urlString)?.let {
                return ipAddress == it.groupValues[1]
            }
            // Matches path-style links such as "//quickconnect.to/foo", taking the first path
            // segment as the id.
            Regex("(?i)//quickconnect.(?:to|cn)(?:\\d+)?/([^/]+)").find(urlString)?.let {
                return ipAddress == it.groupValues[1]
            }
            return false
        } else {
            val urlPort = uri.port

            return if (urlHost != ipAddress || (urlPort > 0 && sharedPort > 0 && urlPort != sharedPort)) {
                false
            } else {
                // When an alias is set, it must be the first path segment.
                if (sharedAlias != null && uri.pathSegments.firstOrNull() != sharedAlias) {
                    return false
                }

                true
            }
        }
    }

    /**
     * Parse a link
     *
     * @param urlString the link
     * @param sharedInfo the info object
     * @param excludeAppList the excluded app list
     * @return true if the link should be opened by the app
     */
    fun isPatternMatched(urlString: String, sharedInfo: SharedInfo, excludeAppList: List<String> = emptyList()): Boolean {
        if (!isSameConnection(urlString, sharedInfo))
            return false

        if (excludeAppList.contains(sharedInfo.packageName))
            return false

        // A link with no path segments never matches a pattern.
        val list = Uri.parse(urlString).pathSegments
        if (list.isEmpty())
            return false

        val path = list.toMutableList()

        if (sharedInfo.isQuickConnectId) {
            // Path-style quickconnect links start with the id, which is removed before the alias
            // check.
            if (path.first() == sharedInfo.address) {
                path.removeFirst()
            }
        }

        if (path.isEmpty())
            return false

        if (path.first() == sharedInfo.alias) {
            path.removeFirst()
        }

        val pathString = path.joinToString("/", prefix = "/")
        path.removeFirstOrNull()
        val pathStringWithoutFirst = path.joinToString("/", prefix = "/")

        for (pattern in sharedInfo.patterns) {
            // This is a plain string prefix test, so "/photo" also matches "/photos".
            if (pathString.startsWith(pattern) || pathStringWithoutFirst.startsWith(pattern)) {
                return true
            }
        }
        return false
    }
}
