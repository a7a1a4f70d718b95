package com.zalvono.sylibx.inappupdate.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.zalvono.sylibx.inappupdate.common.Const
import com.zalvono.sylibx.inappupdate.common.helper.PackageHelper
import com.zalvono.sylibx.inappupdate.common.model.ApkDownloadInfoVo
import com.zalvono.sylibx.inappupdate.model.ApkDownloadDoneEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

/**
 * Fetches the latest apk's info from the update server, downloads the apk into the app's cache
 * and remembers it until it is installed. The address of the apk info is the app's manifest
 * meta-data [META_DATA_APK_INFO_URL]; without it no update is ever found.
 */
internal object InstallApkHelper {

    private const val TAG = "InstallApkHelper"
    const val META_DATA_APK_INFO_URL = "com.zalvono.sylibx.inappupdate.APK_INFO_URL"
    private const val APK_DIR = "apk"
    private const val PREF_NAME = "in_app_update_apk"
    private const val KEY_APK_FILE_URL = "apk_file_url"

    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null
    private val httpClient by lazy { OkHttpClient() }

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The file Uri of the downloaded apk, or null when there is none (any more). */
    fun getApkFileUrl(): String? {
        val context = appContext ?: return null
        val fileUrl = preferences(context).getString(KEY_APK_FILE_URL, null) ?: return null
        val path = Uri.parse(fileUrl).path ?: return null
        return if (File(path).exists()) fileUrl else null
    }

    /**
     * Whether the downloaded apk is no newer than the installed app (its version is read from the
     * file name, "name-VERSION.apk"), so it is of no use any more.
     */
    fun isFileExpired(): Boolean {
        val context = appContext ?: return true
        val fileUrl = getApkFileUrl() ?: return true
        return VersionHelper.getAvailableVersionFromDownloadLink(fileUrl) <= PackageHelper.getCurrentPackageVersion(context)
    }

    /** Asks the update server for the latest apk; null when it cannot be asked or answers nothing. */
    fun fetchApkDownloadInfo(): ApkDownloadInfoVo? {
        val context = appContext ?: return null
        val infoUrl = getApkInfoUrl(context) ?: return null
        return try {
            httpClient.newCall(Request.Builder().url(infoUrl).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    return null
                }
                Gson().fromJson(response.body?.string(), ApkDownloadInfoVo::class.java)
            }
        } catch (e: Exception) {
            Log.e(TAG, "fetchApkDownloadInfo", e)
            null
        }
    }

    /** Deletes the downloaded apks and forgets them. */
    fun clearTempApks(): Job = GlobalScope.launch(Dispatchers.IO) {
        val context = appContext ?: return@launch
        getApkDir(context).listFiles()?.forEach { it.delete() }
        preferences(context).edit().remove(KEY_APK_FILE_URL).apply()
    }

    /**
     * Downloads the apk at [url] (blocking) and posts an [ApkDownloadDoneEvent] with the outcome.
     */
    fun requestDownload(context: Context, url: String, appUpdateType: Const.AppUpdateType) {
        val fileName = Uri.parse(url).lastPathSegment?.substringAfterLast('/')?.substringAfterLast('\\')
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "update.apk"
        val dir = getApkDir(context)
        val file = File(dir, fileName)
        var fileUrl = ""
        val isSuccess = try {
            dir.mkdirs()
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    false
                } else {
                    file.outputStream().use { output -> body.byteStream().use { it.copyTo(output) } }
                    fileUrl = Uri.fromFile(file).toString()
                    preferences(context).edit().putString(KEY_APK_FILE_URL, fileUrl).apply()
                    true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "requestDownload", e)
            file.delete()
            false
        }
        EventBus.getDefault().post(ApkDownloadDoneEvent(isSuccess, fileUrl, url, appUpdateType))
    }

    private fun getApkInfoUrl(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(META_DATA_APK_INFO_URL)?.takeIf { it.isNotEmpty() }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    private fun getApkDir(context: Context): File = File(context.cacheDir, APK_DIR)

    private fun preferences(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
