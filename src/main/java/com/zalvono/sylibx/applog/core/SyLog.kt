package com.zalvono.sylibx.applog.core

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * App-wide log of the library. [init] sets the tag that every later line is written under; lines
 * written before [init] go under the default tag. While the log setting is on (see
 * [isFileLogEnabled]) each line is also kept in a daily file under the app's files folder, where
 * the log screen lists them.
 */
object SyLog {

    private const val DEFAULT_TAG = "SyLog"
    private const val PREF_NAME = "applog"
    private const val KEY_ENABLED = "enabled"
    private const val LOG_DIR = "applog"

    internal var appContext: Context? = null
        private set
    private var tag: String = DEFAULT_TAG
    private val writer = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun init(context: Context, tag: String) {
        appContext = context.applicationContext ?: context
        this.tag = tag
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(tag, message)
        writeToFile("I", message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(tag, message)
        writeToFile("E", message)
    }

    /** Whether lines are also kept in the log files; kept in preferences. */
    fun isFileLogEnabled(context: Context): Boolean =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    fun setFileLogEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    /** The folder of the log files, one file a day. */
    fun getLogDir(context: Context): File = File(context.filesDir, LOG_DIR)

    private fun writeToFile(level: String, message: String) {
        val context = appContext ?: return
        if (!isFileLogEnabled(context)) {
            return
        }
        val now = Date()
        val line = "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)} $level/$tag: $message\n"
        val fileName = "${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)}.log"
        writer.execute {
            try {
                val dir = getLogDir(context)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                FileWriter(File(dir, fileName), true).use { it.write(line) }
            } catch (e: Exception) {
                Log.e(DEFAULT_TAG, "cannot write the log file", e)
            }
        }
    }
}
