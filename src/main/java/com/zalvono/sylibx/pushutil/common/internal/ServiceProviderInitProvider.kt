package com.zalvono.sylibx.pushutil.common.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest so that it is created before the Application: it picks the push
 * service ([getProvider]) and hands it to [ServiceProviderHelper]. It serves no data.
 */
abstract class ServiceProviderInitProvider : ContentProvider() {

    abstract fun getProvider(): ServiceProviderHelper.IfProvider

    override fun onCreate(): Boolean {
        ServiceProviderHelper.provider = getProvider()
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = 0
}
