/*
 * Stores a calendar package version string in the account preferences of a work environment and
 * reads it back, parsed into a Version of four integers.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

object VersionUtil {

  fun setCalendarVersion(workEnvironment: WorkEnvironment, version: String?) {
    AccountPreferenceHelper.getAccountPreference(workEnvironment).edit().run {
      putString(KEY__PACKAGE_VERSION__CALENDAR, version)
      apply()
    }
  }

  fun getCalendarVersion(): Version? {
    return AccountPreferenceHelper.getString(KEY__PACKAGE_VERSION__CALENDAR, null)
        ?.run { Version.parse(this) }
  }

  data class Version(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val build: Int
  ) {
    companion object {
      fun parse(versionStr: String): Version? {
        // Only a whole-string match counts: "1.2.3-45" gives Version(1, 2, 3, 45), while "1.2.3"
        // or "v1.2.3-45" gives null; a digit run beyond Int range makes toInt throw.
        return "(\\d+)\\.(\\d+)\\.(\\d+)-(\\d+)".toRegex()
            .matchEntire(versionStr)
            ?.destructured
            ?.let { (major, minor, patch, build) ->
              Version(
                  major.toInt(),
                  minor.toInt(),
                  patch.toInt(),
                  build.toInt()
              )
            }
      }
    }
  }

  private const val KEY__PACKAGE_VERSION__CALENDAR = "calendar_package_version"
}
