/*
 * Response holding a private list of package ids and versions, exposed only through
 * getCalendarVersion.
 */
package com.zalvono.dsmail.net.vos.response

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class PackageListResponseVo : BasicResponseVo() {
    private class PackageDataListVo {
        var packages: List<PackageVo>? = null
            private set
    }

    private class PackageVo {
        val id: String = ""
        val version: String = ""
    }

    private var data: PackageDataListVo? = null

    private val packages: List<PackageVo>
        get() {
            // A missing data or packages value reads as an empty list, so the lookup below needs
            // no null checks.
            data?.packages?.let { return it }
            return emptyList()
        }

    fun getCalendarVersion(): String? {
        // The id must match "Calendar" exactly, case included. The first match wins, and no match
        // returns null.
        val calendarPackageVo: PackageVo? = packages.firstOrNull { it.id == CALENDAR_PACKAGE_ID }
        return calendarPackageVo?.version
    }

    companion object {
        private const val CALENDAR_PACKAGE_ID = "Calendar"
    }
}
