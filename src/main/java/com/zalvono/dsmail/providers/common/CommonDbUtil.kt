/*
 * Wraps ContentResolver queries and batch writes with shared cursor handling and error logging.
 * queryData owns the cursor: it moves to the first row, hands the cursor to a callback, and closes
 * it in a finally block. executeQueryDataList builds on it to walk every row, feeding
 * queryDataList (a list) and queryDataListToMap (a map). Failures are logged and turned into empty
 * or null results instead of exceptions. handleInOperation splits large IN selections into bounded
 * chunks.
 */
package com.zalvono.dsmail.providers.common

import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.content.OperationApplicationException
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.util.IOUtils
import kotlin.jvm.JvmStatic

object CommonDbUtil {
    private val LOG_TAG = CommonDbUtil::class.java.simpleName

    /**
     * Execute query to db provider and convert to data list
     */
    fun <T> queryDataList(context: Context, uri: Uri, projection: Array<String>? = null, selection : String? = null,
                          selectionArgs: Array<String>? = null, sortOrder: String? = null,
                          convertCursorToData: (Cursor) -> T?): List<T> {
        // Rows for which the converter returns null are skipped. The rest keep cursor order.
        val dataList = ArrayList<T>()
        executeQueryDataList(context, uri, projection, selection, selectionArgs, sortOrder) { cursor ->
            convertCursorToData(cursor)?.let { dataList.add(it) }
        }
        return dataList
    }

    /**
     * Execute query to db provider and convert to data map
     */
    fun <K, V> queryDataListToMap(context: Context, uri: Uri, projection: Array<String>? = null,
                                  getKey: (Cursor) -> K,
                                  convertCursorToData: (Cursor) -> V?): Map<K, V> {
        // getKey runs only for rows whose converter result is non-null. A repeated key keeps the
        // value from the last such row. Selection and sort order are not exposed here.
        val map = HashMap<K, V>()
        executeQueryDataList(context, uri, projection) { cursor ->
            convertCursorToData(cursor)?.let { data ->
                val key = getKey(cursor)
                map[key] = data
            }
        }
        return map
    }

    /**
     * Execute query to db provider
     */
    private fun executeQueryDataList(context: Context, uri: Uri, projection: Array<String>? = null,
                                     selection: String? = null, selectionArgs: Array<String>? = null,
                                     sortOrder: String? = null, operation: (cursor: Cursor) -> Unit ) {
        // queryData has already moved the cursor to the first row before this callback runs, so
        // the loop starts at row one. The lambda's Unit result is discarded.
        queryData(context, uri, projection, selection, selectionArgs, sortOrder) {
            while (!it.isAfterLast) {
                operation(it)
                it.moveToNext()
            }
        }
    }

    /**
     * Execute query to db provider and convert to a single data
     */
    fun <T> queryData(context: Context, uri: Uri, projection: Array<String>? = null,
                      selection: String? = null, selectionArgs: Array<String>? = null,
                      sortOrder: String? = null, convertCursorToData: (Cursor) -> T?): T? {
        val contentResolver = context.contentResolver
        // The result stays null when the cursor is null or empty, when the converter returns null,
        // or when the query throws IllegalStateException.
        var data: T? = null
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            if (cursor != null && cursor.moveToFirst()) {
                data = convertCursorToData(cursor)
            }
        } catch (e: IllegalStateException) {
            // query failed, no data is returned
            LogUtil.e(LOG_TAG, "queryData failed", e)
        } finally {
            // The cursor is closed once the converter returns, so a converter must not keep the
            // cursor for later use.
            IOUtils.closeSilently(cursor)
        }
        return data
    }

    /**
     * Check the db provider has the specific data or not
     */
    fun checkExist(context: Context, uri: Uri, projection: Array<String>? = null): Boolean = queryData(context, uri, projection) { true } ?: false

    /**
     * Apply operations to db provider
     */
    @JvmStatic
    fun applyOperations(context: Context, operations: ArrayList<ContentProviderOperation>) {
        val contentResolver = context.contentResolver
        try {
            // The whole list is applied as one batch to a single fixed authority. The
            // per-operation results are discarded, and the caught exceptions are only logged, so
            // callers cannot tell whether the batch succeeded.
            contentResolver.applyBatch("com.zalvono.dsmail.message", operations)
        } catch (e: RemoteException) {
            LogUtil.e(LOG_TAG, "applyOperations failed", e)
        } catch (e: OperationApplicationException) {
            LogUtil.e(LOG_TAG, "applyOperations failed", e)
        }
    }

    /**
     * Handle provider operation with "in" operator, splitting the set elements into chunks of at most MAX_COUNT_FOR_IN_OPERATION.
     */
    fun <T> handleInOperation(items: Set<T>, columnName: String, execute: (selection: String, selectionArgs: Array<String>) -> Unit) {
        // Example: 1,201 items become three calls with 500, 500 and 201 placeholders. An empty set
        // makes no call at all.
        val partList: List<List<T>> = items.chunked(MAX_COUNT_FOR_IN_OPERATION)
        for (part in partList) {
            // joinToString's default ", " separator gives "col IN (?, ?, ?)". Values are bound as
            // arguments via toString rather than being spliced into the SQL.
            val selection = "$columnName IN (" + part.map { "?" }.joinToString() + ")"
            val selectionArgs = part.map { it.toString() }.toTypedArray()
            execute(selection, selectionArgs)
        }
    }

    private const val MAX_COUNT_FOR_IN_OPERATION = 500
}
