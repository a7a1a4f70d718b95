/*
 * Manages the mailbox table and the virtual_mailbox table that maps a virtual id to a real id and
 * a name. Mailboxes are looked up by server_id or by a URL-encoded path, or all at once, and
 * updated or deleted by server_id from the content Uri. Two SQL strings select server ids of
 * shared or writable mailboxes for use elsewhere. Migration helpers add the sharing and owner
 * columns to older mailbox tables.
 */
package com.zalvono.dsmail.providers.mailbox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MailboxSqlUtil {
    public static final String TABLE_NAME_MAILBOX = "mailbox";
    /**
     * _id is generated, but UNIQUE(server_id) ON CONFLICT REPLACE means inserting a known
     * server_id deletes the old row and inserts a new one with a new _id.
     */
    public static final String CREATE_TABLE_MAILBOX =
          "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MAILBOX
        + "(_id "
        + "integer PRIMARY KEY AUTOINCREMENT, "
        + "server_id "
        + "integer NOT NULL, "
        + "path text NOT NULL, "
        + "unread_count "
        + "integer NOT NULL DEFAULT 0, "
        + "is_subscribed "
        + "boolean NOT NULL, "
        + "is_own "
        + "boolean NOT NULL, "
        + "owner "
        + "text NOT NULL, "
        + "my_permission "
        + "text NOT NULL, "
        + "is_share "
        + "boolean NOT NULL, "
        + "UNIQUE(server_id) ON CONFLICT REPLACE "
        + ")";

    public static final String QUERY_STRING__MAILBOX_IS_SHARE =
            "SELECT server_id FROM " + TABLE_NAME_MAILBOX
            + " WHERE is_share=1";
    /**
     * Matches every mailbox whose my_permission is any value other than mailbox_read_only.
     */
    public static final String QUERY_STRING__MAILBOX_IS_EDITABLE =
            "SELECT server_id FROM " + TABLE_NAME_MAILBOX
            + " WHERE my_permission!='mailbox_read_only'";
    
    public static final String TABLE_NAME_VIRTUAL_MAILBOX = "virtual_mailbox";
    /**
     * A row inserted with an existing virtual_id replaces the older row.
     */
    public static final String CREATE_TABLE_VIRTUAL_MAILBOX =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_VIRTUAL_MAILBOX
          + "(" + VirtualMailboxColumns.VIRTUAL_ID + " integer NOT NULL, "
          + VirtualMailboxColumns.REAL_ID + " integer NOT NULL, "
          + VirtualMailboxColumns.NAME + " text NOT NULL, "
          + "PRIMARY KEY (" + VirtualMailboxColumns.VIRTUAL_ID + ") ON CONFLICT REPLACE)";

    public static Cursor queryVirtualMailbox(SQLiteOpenHelper dbHelper, Uri uri, String[] projectionIn) {
        
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_VIRTUAL_MAILBOX, projectionIn);
    }

    public static Cursor queryMailbox(SQLiteOpenHelper dbHelper, Uri uri, String[] projectionIn) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_MAILBOX, projectionIn);
    }

    public static Cursor queryMailboxWithId(SQLiteOpenHelper dbHelper, Uri uri, String[] projectionIn) {
        // Filters on server_id, which is read from Uri segment position 2.
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_MAILBOX, 2, "server_id", uri, projectionIn);
    }

    public static Cursor queryMailboxWithPath(SQLiteOpenHelper dbHelper, Uri uri, String[] projectionIn) {        
        // The path segment arrives URL-encoded, so INBOX%2FWork decodes to INBOX/Work before it is
        // matched against the stored path.
        String path = ProviderMatcher.parseSingleValue(uri, 3);
        
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were not supported, the path would stay encoded and the query would run
            // with it unchanged.
            e.printStackTrace();
        }
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_MAILBOX, projectionIn,
                "path=?", new String[] { path });
    }

    public static int updateMailbox(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.updateContent(dbHelper, TABLE_NAME_MAILBOX, "server_id", uri, values);
    }

    public static int deleteMailbox(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_MAILBOX, 2, "server_id", uri);
    }

    public static void addFieldsOfShareForMailBox(SQLiteDatabase db) {
        // Rows already in the table get is_own 1, my_permission mailbox_admin and is_share 0. The
        // added columns carry defaults but no NOT NULL, unlike the create statement.
        String isOwn = "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD is_own boolean DEFAULT 1";
        SqlUtil.dbExecSQL(db, isOwn);
        
        String myPermission = "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD my_permission text DEFAULT mailbox_admin";
        SqlUtil.dbExecSQL(db, myPermission);
        
        String isShare = "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD is_share boolean DEFAULT 0";
        SqlUtil.dbExecSQL(db, isShare);        
    }

    public static void addFieldsOwnerForMailbox(SQLiteDatabase db) {
        // Existing mailboxes get an empty owner.
        String owner = "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD owner text DEFAULT ''";
        SqlUtil.dbExecSQL(db, owner);
    }
}
