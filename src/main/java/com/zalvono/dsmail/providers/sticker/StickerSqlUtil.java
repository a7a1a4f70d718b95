/*
 * Holds the SQL for the sticker table: its schema, queries of all rows or by category, update and
 * delete by id, and the migration that adds the default size columns.
 */
package com.zalvono.dsmail.providers.sticker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;

public class StickerSqlUtil {
    //===============Sticker Table==================
    public static final String TABLE_NAME_STICKER          = "sticker";
    /**
     * Inserting a sticker whose id already exists replaces that row; when last_modified or either
     * default size is omitted, it falls back to 0.
     */
    public static final String CREATE_TABLE_STICKER        = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STICKER + "("
            + "id"                 + " integer NOT NULL, "    //0
            + "category"           + " integer NOT NULL, "    //1
            + "name"               + " text NOT NULL, "       //2
            + "last_modified"      + " integer NOT NULL DEFAULT 0, "       //3
            + "default_height"     + " integer NOT NULL DEFAULT 0, "       //4
            + "default_width"      + " integer NOT NULL DEFAULT 0, "       //5
            + "PRIMARY KEY (" + "id" + ") ON CONFLICT REPLACE"
            + ")";
    
    public static Cursor queryStickers(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_STICKER, projection);
    }
    
    public static Cursor queryStickersByCategory(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        // Matches the category column against the value that SqlUtil takes from the URI at index
        // 3.
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_STICKER, 3, "category", uri, projection);
    }
    
    public static int updateSticker(SQLiteOpenHelper dbHelper, Uri uri, ContentValues contentValues) {
        // The id is bound as a parameter taken from ProviderMatcher.parseSingleValue at index 2,
        // and deleteSticker below matches rows the same way.
        return SqlUtil.dbUpdate(dbHelper, TABLE_NAME_STICKER, contentValues, "id" + "=?", 
                new String[] { ProviderMatcher.parseSingleValue(uri, 2) });
    }
    
    public static int deleteSticker(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.dbDelete(dbHelper, TABLE_NAME_STICKER, "id" + "=?", 
                new String[] { ProviderMatcher.parseSingleValue(uri, 2) });
    }
    
    public static void addFieldsDefaultSizeForSticker(SQLiteDatabase db) {
    	// Runs two separate ALTER statements. SQLite accepts NOT NULL here because each column has
    	// a non-null default, and it rejects a column the table already has.
    	SqlUtil.dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_STICKER + " ADD " + "default_height" + " integer NOT NULL DEFAULT 0");
    	SqlUtil.dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_STICKER + " ADD " + "default_width" + " integer NOT NULL DEFAULT 0");
    }
}
