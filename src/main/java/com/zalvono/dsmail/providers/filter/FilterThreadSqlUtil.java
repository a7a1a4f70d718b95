/*
 * Keeps the filter_thread link table, which pairs a filter id with a thread id and declares a
 * cascading foreign key to thread(id). Pairs are added only when absent. They are removed either
 * by filter through SqlUtil, or one exact pair at a time using ids taken from a content Uri path.
 * Every statement runs through SqlUtil with the caller's SQLiteOpenHelper.
 */
package com.zalvono.dsmail.providers.filter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.SqlUtil;
import com.zalvono.dsmail.util.LogUtil;

import java.util.List;

public class FilterThreadSqlUtil {
    private static final String LOG_TAG = FilterThreadSqlUtil.class.getSimpleName();

	public static final String TABLE_NAME_FILTER_THREAD = "filter_thread";
	/**
	 * The composite primary key lets each (id_filter, server_id_thread) pair appear once, while
	 * one filter may link many threads and one thread many filters.
	 */
	public static final String CREATE_TABLE_FILTER_THREAD =
		  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FILTER_THREAD
		+ "(id_filter integer NOT NULL, server_id_thread integer NOT NULL"
		+ ", FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE"
		+ ", PRIMARY KEY(id_filter,server_id_thread))";

	/**
	 * Returns 0 on every path, so callers cannot tell whether a row was added. If either key is
	 * missing from values, no SQL runs at all.
	 */
	public static long insertFilterThreadIfNotExist(SQLiteOpenHelper dbHelper, Uri url, ContentValues values) {
		if( values.containsKey("id_filter") && values.containsKey("server_id_thread")) {
			int id_filter = values.getAsInteger("id_filter");
			long server_id_thread = values.getAsLong("server_id_thread");

			// INSERT ... SELECT with WHERE NOT EXISTS adds the row only when the same pair is
			// absent. For id_filter 4 and thread 90 it builds "INSERT INTO filter_thread
			// (id_filter, server_id_thread) select 4, 90 WHERE NOT EXISTS (... WHERE id_filter=4
			// AND server_id_thread=90)". The ids are written into the text as numbers read from
			// values.
			String sql = new StringBuilder("INSERT INTO ").append(TABLE_NAME_FILTER_THREAD).append(" (id_filter, server_id_thread) ")
			.append("select ")
			.append(id_filter).append(", ")
			.append(server_id_thread)
			.append(" WHERE NOT EXISTS (SELECT * FROM ").append(TABLE_NAME_FILTER_THREAD)
			.append(" WHERE id_filter=").append(id_filter)
			.append(" AND server_id_thread=").append(server_id_thread)
			.append(")")
			.toString();

			try {
				SqlUtil.dbExecSQL(dbHelper, sql);
			} catch(SQLiteConstraintException e) {
				LogUtil.e(LOG_TAG, "insertFilterThreadIfNotExist error: ", e);
			}
		}
		return 0;
	}

	public static int deleteFilter(SQLiteOpenHelper dbHelper, Uri uri) {
		// Hands SqlUtil segment position 3 and column id_filter, and returns the count SqlUtil
		// gives back.
		return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_FILTER_THREAD, 3, "id_filter", uri);
	}

	/**
	 * delete content filter_thread.
	 * @param uri three path segments: [1] thread server id, [2] filter id
	 */
	public static int deleteFilterThread(SQLiteOpenHelper dbHelper, Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		// Requires exactly three segments. A path /a/42/7 deletes the row with server_id_thread 42
		// and id_filter 7, and any other segment count throws before the database is touched.
		if (pathSegments == null || pathSegments.size() != 3) {
		    throw new IllegalArgumentException("Unknown path: " + uri.getPath());
		}
		String where = "server_id_thread=? AND id_filter=?";
		String[] selectionArgs = { pathSegments.get(1), pathSegments.get(2) };
		return SqlUtil.dbDelete(dbHelper, TABLE_NAME_FILTER_THREAD, where, selectionArgs);
	}
}
