/*
 * Holds the SQL that creates the PGP key table and the query that reads all of its rows through
 * the shared SqlUtil helper.
 */
package com.zalvono.dsmail.providers.pgp;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.SqlUtil;

public class PgpSqlUtil {
    //===============Pgp Key Table==================
    public static final String TABLE_NAME_PGP_KEY = "pgp_key";
    /**
     * Every column is NOT NULL, so a key whose name, email, text or key id is null is rejected on
     * insert, and an insert that reuses an _ID replaces the old row.
     */
    public static final String CREATE_TABLE_PGP_KEY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PGP_KEY + "("
            + PgpKeyColumns._ID                + " integer NOT NULL, "
            + PgpKeyColumns.EMAIL            + " text NOT NULL, "
            + PgpKeyColumns.NAME            + " text NOT NULL, "
            + PgpKeyColumns.TEXT            + " text NOT NULL, "
            + PgpKeyColumns.KEY_ID            + " text NOT NULL, "
            + PgpKeyColumns.KEY_TYPE        + " integer NOT NULL,"
            + "PRIMARY KEY (" + PgpKeyColumns._ID + ") ON CONFLICT REPLACE"
            + ")";
    
    public static Cursor queryPgpKeys(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_PGP_KEY, projection);
    }
}
