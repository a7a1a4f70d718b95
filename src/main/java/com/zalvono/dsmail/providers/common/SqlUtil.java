/*
 * Static helpers that wrap SQLiteOpenHelper reads and writes for content providers. Each wrapper
 * gets the readable or writable database outside its try block, then runs one query, insert,
 * update, delete or SQL statement. It swallows IllegalStateException, plus
 * SQLiteReadOnlyDatabaseException for writes, and reports failure as a null cursor, a row id of -1
 * or a count of 0. The single-column helpers take a value from the URI through ProviderMatcher and
 * bind it as the argument of a "column=?" selection.
 */
package com.zalvono.dsmail.providers.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;

import com.zalvono.sylib.util.IOUtils;

public class SqlUtil {

    /**
     * The value goes in as a bound selection argument, never spliced into the SQL text; the caller
     * owns and must close the cursor, which may be null.
     */
    public static Cursor getCursorBySingleColumn(SQLiteOpenHelper sqLiteOpenHelper, String tableName, int uriIndex, String columnName, Uri uri,
                                                 String[] projection) {
        final String selection = columnName + "=?";
        final String value = ProviderMatcher.parseSingleValue(uri, uriIndex);
        final String[] selectionArgs = new String[]{value};
        return dbQuery(sqLiteOpenHelper, tableName, projection, selection, selectionArgs);
    }

    /**
     * The result can only go below defaultValue: with default 0, a minimum of 5 returns 0, while a
     * minimum of -3 returns -3.
     */
    public static int getMinimumColumnValue(SQLiteOpenHelper sqLiteOpenHelper, String tableName, String columnName, int defaultValue) {
        int minimumValue = defaultValue;
        final Cursor cursor = dbQuery(sqLiteOpenHelper, tableName,
                new String[]{"min(" + columnName + ")"}, columnName, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int value = cursor.getInt(0);
                if (value <= minimumValue) {
                    minimumValue = value;
                }
            }
        } catch (IllegalStateException ignored) {
            // A failed read falls back to the default instead of a partial value.
            minimumValue = defaultValue;
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return minimumValue;
    }

    public static Cursor dbQuery(SQLiteOpenHelper sqLiteOpenHelper, String tableName,
                                 String[] projection) {
        return dbQuery(sqLiteOpenHelper, tableName, projection, null, null);
    }

    public static Cursor dbQuery(SQLiteOpenHelper sqLiteOpenHelper, String tableName,
                                 String[] projection, String selection, String[] selectionArgs) {
        return dbQuery(sqLiteOpenHelper, tableName, projection, selection, selectionArgs,
                null, null);
    }

    /**
     * Returns null if the query throws IllegalStateException; exceptions from getReadableDatabase
     * are not caught.
     */
    public static Cursor dbQuery(SQLiteOpenHelper sqLiteOpenHelper, String tableName, String[] projection, String selection,
                                 String[] selectionArgs, String orderBy, String limit) {
        SQLiteDatabase database;
        Cursor cursor = null;
        database = sqLiteOpenHelper.getReadableDatabase();
        try {
            cursor = database.query(tableName, projection, selection, selectionArgs, null, null,
                    orderBy, limit);
        } catch (IllegalStateException ignored) {

        }

        return cursor;
    }

    /**
     * Same null-on-failure rule as dbQuery, for arbitrary SQL with bound arguments.
     */
    public static Cursor dbRawQuery(SQLiteOpenHelper sqLiteOpenHelper, String sql, String[] selectionArgs) {
        SQLiteDatabase database;
        Cursor cursor = null;
        database = sqLiteOpenHelper.getReadableDatabase();
        try {
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (IllegalStateException ignored) {

        }

        return cursor;
    }

    /**
     * Returns the new row id, or -1 both when insert reports an error and when an exception is
     * swallowed.
     */
    public static long dbInsert(SQLiteOpenHelper sqLiteOpenHelper, String tableName, ContentValues values) {
        SQLiteDatabase database;
        long rowId = -1;
        database = sqLiteOpenHelper.getWritableDatabase();
        try {
            rowId = database.insert(tableName, null, values);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException ignored) {

        }

        return rowId;
    }

    /**
     * Unlike the other single-column helpers, this one takes the value through the
     * parseSingleValue overload that has no index argument.
     */
    public static int updateContent(SQLiteOpenHelper sqLiteOpenHelper, String tableName,
                                    String columnName, Uri uri, ContentValues values) {
        int updateCount = 0;
        final String selection = columnName + "=?";
        final String value = ProviderMatcher.parseSingleValue(uri);
        final String[] selectionArgs = new String[]{value};

        updateCount = dbUpdate(sqLiteOpenHelper, tableName, values, selection, selectionArgs);
        return updateCount;
    }

    public static int dbUpdate(SQLiteOpenHelper sqLiteOpenHelper, String tableName,
                               ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database;

        database = sqLiteOpenHelper.getWritableDatabase();
        return dbUpdate(database, tableName, values, selection, selectionArgs);
    }

    /**
     * Returns 0 on a swallowed failure, which callers cannot tell apart from an update that
     * matched no rows.
     */
    public static int dbUpdate(SQLiteDatabase database, String tableName,
                               ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = 0;

        try {
            updateCount = database.update(tableName, values, selection, selectionArgs);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException ignored) {

        }

        return updateCount;
    }

    /**
     * Deletes rows whose column equals the URI value at uriIndex; returns 0 on failure.
     */
    public static int deleteContentBySingleColumn(SQLiteOpenHelper sqLiteOpenHelper, String tableName,
                                                  int uriIndex, String columnName, Uri uri) {
        final String selection = columnName + "=?";
        final String value = ProviderMatcher.parseSingleValue(uri, uriIndex);
        final String[] selectionArgs = new String[]{value};
        return dbDelete(sqLiteOpenHelper, tableName, selection, selectionArgs);
    }

    public static int dbDelete(SQLiteOpenHelper sqLiteOpenHelper, String tableName, String selection, String[] selectionArgs) {
        SQLiteDatabase database;
        int deleteCount = 0;
        database = sqLiteOpenHelper.getWritableDatabase();
        try {
            deleteCount = database.delete(tableName, selection, selectionArgs);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException ignored) {

        }

        return deleteCount;
    }

    public static void dbExecSQL(SQLiteOpenHelper sqLiteOpenHelper, String sql) {
        dbExecSQL(sqLiteOpenHelper.getWritableDatabase(), sql);
    }

    /**
     * Failures are swallowed silently, and nothing tells the caller whether the statement ran.
     */
    public static void dbExecSQL(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException ignored) {

        }
    }

    /**
     * SQLite's changes() reports the rows changed by the latest INSERT, UPDATE or DELETE on the
     * same connection, so this must run right after that write; it returns 0 when no row comes
     * back or a read fails.
     */
    public static int dbQueryChangesRowCount(SQLiteOpenHelper sqLiteOpenHelper) {
        int count = 0;
        Cursor cursor = null;
        String sql = "";

        sql += "SELECT changes() AS changes_row_count";

        final SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        try {
            cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex("changes_row_count"));
                }
            }
        } catch (IllegalStateException e) {

        } finally {
            IOUtils.closeSilently(cursor);
        }

        return count;
    }
}
