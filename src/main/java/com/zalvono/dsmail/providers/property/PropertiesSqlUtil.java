/*
 * Defines the name/value properties table and the lookup of its rows by name.
 */
package com.zalvono.dsmail.providers.property;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.SqlUtil;

public class PropertiesSqlUtil {
    //===============Properties Table==================
    public static final String TABLE_NAME_PROPERTIES          = "properties";
    /**
     * NAME is the key, with ON CONFLICT REPLACE, so inserting an existing name overwrites its
     * value and each name holds exactly one row.
     */
    public static final String CREATE_TABLE_PROPERTIES        = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PROPERTIES + "("
            + PropertyColumns.NAME              + " text NOT NULL, "
            + PropertyColumns.VALUE             + " text NOT NULL, "
            + "PRIMARY KEY (" + PropertyColumns.NAME + ") ON CONFLICT REPLACE"
            + ")";
    
    public static Cursor queryProperty(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        // Matches the NAME column against the value that SqlUtil takes from the URI at index 3.
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_PROPERTIES, 3, PropertyColumns.NAME, uri, projection);
    }
}
