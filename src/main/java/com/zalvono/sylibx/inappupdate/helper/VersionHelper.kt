/*
 * Parses an update version number out of an APK download URL, returning 0 on failure.
 */
package com.zalvono.sylibx.inappupdate.helper

internal object VersionHelper {

    fun getAvailableVersionFromDownloadLink(fileUrl: String): Int {
        return try {
            // Example: "app-release-42.apk" yields 42; a URL with no dash segment or a non-numeric
            // tail gives 0.
            fileUrl.split(".").reversed().find { s ->
                s.contains(
                    "-"
                )
            }?.split("-")?.last()?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
