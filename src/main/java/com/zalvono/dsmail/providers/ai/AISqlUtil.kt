/*
 * Creates the ai_summary table, which is keyed by thread, and reads or deletes one thread's
 * summary. Both helpers pass the table name, the thread id column and the caller's uri to SqlUtil.
 * Every column name comes from AISummaryColumns.
 */
package com.zalvono.dsmail.providers.ai

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.zalvono.dsmail.providers.common.SqlUtil
import kotlin.jvm.JvmStatic

object AISqlUtil {
    const val TABLE_NAME_AI_SUMMARY = "ai_summary"

    /**
     * The thread_id primary key uses ON CONFLICT REPLACE, so a second insert for the same thread
     * overwrites the first and each thread keeps one summary. The cascade removes that summary
     * with its thread, but only when SQLite foreign keys are enabled.
     */
    const val CREATE_TABLE_AI_SUMMARY =
        "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_AI_SUMMARY + "(" +
            AISummaryColumns.THREAD_ID + " integer NOT NULL, " +
            AISummaryColumns.CONTENT + " text NOT NULL, " +
            AISummaryColumns.DE_IDENTIFIED + " boolean NOT NULL, " +
            AISummaryColumns.GENERATED_SECOND + " integer NOT NULL, " +
            AISummaryColumns.SUMMARY_MODE + " integer NOT NULL, " +
            AISummaryColumns.REQUEST_ID + " text NOT NULL, " +
            "FOREIGN KEY(" + AISummaryColumns.THREAD_ID + ")REFERENCES " +
            "thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
            "PRIMARY KEY (" + AISummaryColumns.THREAD_ID + ") ON CONFLICT REPLACE)"

    @JvmStatic fun querySummaryByThreadID(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri,
        projection: Array<String>?
    ): Cursor? {
        // The uri and projection are passed through unchanged, with the same table, id and column
        // as the delete below.
        return SqlUtil.getCursorBySingleColumn(
            dbOpenHelper,
            TABLE_NAME_AI_SUMMARY,
            // virtual table id of ai summary by thread id
            3,
            AISummaryColumns.THREAD_ID,
            uri,
            projection
        )
    }

    @JvmStatic fun deleteSummaryByThreadID(dbOpenHelper: SQLiteOpenHelper, uri: Uri): Int {
        // Returns SqlUtil's Int result as is. Keep these arguments matching the query above so
        // that both address the same rows.
        return SqlUtil.deleteContentBySingleColumn(
            dbOpenHelper,
            TABLE_NAME_AI_SUMMARY,
            // virtual table id of ai summary by thread id
            3,
            AISummaryColumns.THREAD_ID,
            uri
        )
    }
}
