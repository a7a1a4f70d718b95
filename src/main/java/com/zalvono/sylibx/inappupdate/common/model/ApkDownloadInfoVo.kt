package com.zalvono.sylibx.inappupdate.common.model

/**
 * What the update server says about the latest apk: where to download it and which devices it
 * fits.
 */
data class ApkDownloadInfoVo(
        val url: String? = null,
        val apkInfo: ApkInfo? = null
) {
    data class ApkInfo(
            val versionCode: Int? = null,
            val minSDK: Int? = null,
            val abi: List<String>? = null
    )
}
