package com.zalvono.sylibx.switchaccount.core.manager.other.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import com.zalvono.sylibx.switchaccount.core.manager.other.throwable.MetaDataNotFoundError

/**
 * Login settings that each app declares as meta-data in its AndroidManifest.
 */
object PackageUtil {

    /**
     * Session name sent with every login request.
     */
    private const val META_DATA_AUTH_SESSION_NAME = "synoAppName"

    /**
     * Whether a record deleted from the shared history is kept as an invisible record.
     */
    private const val META_DATA_KEEP_DELETED_HISTORY_RECORD = "keepDeletedHistoryRecord"

    private fun getMetaData(context: Context): Bundle? {
        return try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * @throws MetaDataNotFoundError when the app declares no session name
     */
    @JvmStatic
    fun getAuthSessionName(context: Context): String {
        return getMetaData(context)?.getString(META_DATA_AUTH_SESSION_NAME)
            ?: throw MetaDataNotFoundError(META_DATA_AUTH_SESSION_NAME)
    }

    /**
     * The device model names the device in the server's trusted-device list.
     */
    @JvmStatic
    fun getAuthDeviceName(context: Context): String {
        return Build.MODEL
    }

    /**
     * False when the app does not declare it.
     */
    @JvmStatic
    fun isKeepDeletedHistoryRecord(context: Context): Boolean {
        return getMetaData(context)?.getBoolean(META_DATA_KEEP_DELETED_HISTORY_RECORD, false) ?: false
    }
}
