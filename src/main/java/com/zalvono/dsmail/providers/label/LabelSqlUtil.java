/*
 * Manages the label table and the label_thread table that links labels to threads. It inserts,
 * queries, updates and deletes rows, taking ids from ContentValues or content Uri paths and
 * passing the SQL to SqlUtil. Label inserts check first for an existing server_id. Label-thread
 * links use the same insert-if-absent statement pattern as filter links. A migration helper fills
 * short_name and path in older label tables.
 */
package com.zalvono.dsmail.providers.label;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.sylib.util.IOUtils;

import java.util.List;

public class LabelSqlUtil {
    private static final String LOG_TAG = LabelSqlUtil.class.getSimpleName();

	public static final String TABLE_NAME_LABEL = "label";
	/**
	 * server_id is the key with ON CONFLICT REPLACE, so a plain insert of an existing server_id
	 * replaces that row. name and path must also be unique.
	 */
	public static final String CREATE_TABLE_LABEL =
		  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LABEL
		+ "(server_id integer NOT NULL, name text NOT NULL UNIQUE, short_name text NOT NULL, path text NOT NULL UNIQUE, bg_color integer NOT NULL, fg_color integer NOT NULL, unread_count integer NOT NULL DEFAULT 0"
		+ ", PRIMARY KEY(server_id) ON CONFLICT REPLACE )";

	public static final String TABLE_NAME_LABEL_THREAD = "label_thread";
	/**
	 * Each label-thread pair can exist once, and the table declares cascading foreign keys to both
	 * label(server_id) and thread(id).
	 */
	public static final String CREATE_TABLE_LABEL_THREAD =
		  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LABEL_THREAD
		+ "(server_id_label integer NOT NULL, server_id_thread integer NOT NULL"
		+ ", FOREIGN KEY(server_id_label)REFERENCES label(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE"
		+ ", FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE"
		+ ", PRIMARY KEY(server_id_label,server_id_thread))";

	//== Label ==//

	public static long insertLabelIfNotExist(SQLiteOpenHelper dbHelper, Uri url, ContentValues values) {
		// Counts rows with this server_id before inserting, so an existing label is kept rather
		// than replaced by the table's REPLACE rule. Returns the dbInsert result when inserting,
		// otherwise 0.
		if( values.containsKey("server_id")) {
			int server_id = values.getAsInteger("server_id");
			Cursor cur = SqlUtil.dbQuery(dbHelper, TABLE_NAME_LABEL, new String[]{"server_id"}
								   , "server_id=?", new String[]{String.valueOf(server_id)});
			int count = 0;
			try {
				if(cur != null) count = cur.getCount();
			} catch(IllegalStateException e) {
				count = 0;
			} finally {
				IOUtils.closeSilently(cur);
			}
			if(count <= 0) {
				return SqlUtil.dbInsert(dbHelper, TABLE_NAME_LABEL, values);
			}
		}
		return 0;
	}

    public static Cursor queryLabel(SQLiteOpenHelper dbHelper, Uri uri, String[] projectionIn) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_LABEL, projectionIn);
    }

    public static Cursor queryLabelByThread(SQLiteOpenHelper dbHelper, Uri uri,
            String[] projectionIn) {
        // The subquery gathers the label ids linked to one thread, and the outer query returns
        // full label rows. For thread 90 it yields every label with a label_thread row (label,
        // 90).
        String sql = new StringBuilder("SELECT label.* FROM label")
            .append(" WHERE server_id IN (")
            .append("SELECT DISTINCT server_id_label FROM " + TABLE_NAME_LABEL_THREAD)
            .append(" WHERE server_id_thread=?)")
            .toString();
    
        String[] selectionArgs = new String[1];
        // The thread id is read from Uri segment position 3 and bound as the single parameter.
        selectionArgs[0] = ProviderMatcher.parseSingleValue(uri, 3);
        return SqlUtil.dbRawQuery(dbHelper, sql, selectionArgs);
    }

	public static int updateLabel(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
		return SqlUtil.updateContent(dbHelper, TABLE_NAME_LABEL, "server_id", uri, values);
	}

	public static int deleteLabel(SQLiteOpenHelper dbHelper, Uri uri) {
		// Unlike the label-thread deletes, this uses segment position 2 for server_id.
		return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_LABEL, 2, "server_id", uri);
	}
	
	//== Label-Thread ==//
	public static long insertLabelThreadIfNotExist(SQLiteOpenHelper dbHelper, Uri url, ContentValues values) {
		// Mirrors the filter-thread insert: both keys are required, the pair is inserted only when
		// absent, constraint errors are logged, and the result is always 0.
		if( values.containsKey("server_id_label") && values.containsKey("server_id_thread")) {
			int server_id_label = values.getAsInteger("server_id_label");
			long server_id_thread = values.getAsLong("server_id_thread");

			String sql = new StringBuilder("INSERT INTO ").append(TABLE_NAME_LABEL_THREAD).append(" (server_id_label, server_id_thread) ")
			.append("select ")
			.append(server_id_label).append(", ")
			.append(server_id_thread)
			.append(" WHERE NOT EXISTS (SELECT * FROM ").append(TABLE_NAME_LABEL_THREAD)
			.append(" WHERE server_id_label=").append(server_id_label)
			.append(" AND server_id_thread=").append(server_id_thread)
			.append(")")
			.toString();

			try {
				SqlUtil.dbExecSQL(dbHelper, sql);
			} catch(SQLiteConstraintException e) {
				LogUtil.e(LOG_TAG, "insertLabelThreadIfNotExist error: ", e);
			}
		}
		return 0;
	}

	public static int deleteLabelThreadByThread(SQLiteOpenHelper dbHelper, Uri uri) {
		// Deletes every link for one thread, using segment position 3.
		return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_LABEL_THREAD, 3, "server_id_thread", uri);
	}

	/**
	 * delete content label_thread.
	 * @param uri three path segments: [1] thread server id, [2] label server id
	 */
	public static int deleteLabelThread(SQLiteOpenHelper dbHelper, Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		// Needs exactly three segments. A path /a/90/5 removes the link between thread 90 and
		// label 5.
		if (pathSegments == null || pathSegments.size() != 3) {
		    throw new IllegalArgumentException("Unknown path: " + uri.getPath());
		}
		String where = "server_id_thread=? AND server_id_label=?";
		String[] selectionArgs = { pathSegments.get(1), pathSegments.get(2) };
		return SqlUtil.dbDelete(dbHelper, TABLE_NAME_LABEL_THREAD, where, selectionArgs);
	}

    public static void addFieldsShortNameForLabel(SQLiteDatabase db) {
        // SQLite needs a default when adding a NOT NULL column, hence the empty-string default.
        // The ALTER must come before the UPDATE, which copies name into the new column.
        String sql = "ALTER TABLE " + TABLE_NAME_LABEL + " ADD short_name text NOT NULL DEFAULT ''";
        SqlUtil.dbExecSQL(db, sql);
        
        sql = "UPDATE " + TABLE_NAME_LABEL + " SET short_name = name";
        SqlUtil.dbExecSQL(db, sql);
        
        sql = "ALTER TABLE " + TABLE_NAME_LABEL + " ADD path text NOT NULL DEFAULT ''";
        SqlUtil.dbExecSQL(db, sql);
        
        // Each existing label gets its server_id as its path; server_id 5 becomes path 5.
        sql = "UPDATE " + TABLE_NAME_LABEL + " SET path = server_id";
        SqlUtil.dbExecSQL(db, sql);
        
    }
}
