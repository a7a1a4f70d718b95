/*
 * Immutable record of a finished APK download's result and its update type.
 */
package com.zalvono.sylibx.inappupdate.model

import com.zalvono.sylibx.inappupdate.common.Const

class ApkDownloadDoneEvent(
    val isSuccess: Boolean,
    val fileUrl: String,
    val downloadUrl: String,
    val appUpdateType: Const.AppUpdateType
)
