package com.zalvono.sylib.utilities.contextprovider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest so that it is created before the Application; it keeps the
 * application context for code that has no context at hand ([get]). It serves no data.
 */
class SynoContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context ?: return false
        sContext = context.applicationContext ?: context
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = 0

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sContext: Context? = null

        @JvmStatic
        fun get(): Context = sContext
                ?: throw IllegalStateException("SynoContextProvider is not declared in the manifest")
    }
}
