/*
 * Runs SQLite queries, deletes and schema changes on the attachment table, reading message ids and
 * attachment keys from the provider URI's path. Rows are keyed by server id, part id info and
 * message id, and a conflicting insert replaces the old row. The foreign key declares that
 * deleting or changing a message's server_id cascades to its attachments. Negative server ids mark
 * attachments that exist only locally: one query lists them for a message and another returns the
 * next unused negative id.
 */
package com.zalvono.dsmail.providers.attachment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.gson.Gson;
import com.zalvono.dsmail.model.attachment.data.PartIdInfo;
import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;

import java.util.List;

public class AttachmentSqlUtil {
    public static final String TABLE_NAME_ATTACHMENT = "attachment";
    public static final String CREATE_TABLE_ATTACHMENT = "CREATE TABLE IF NOT EXISTS attachment(server_id integer " +
            "NOT NULL, part_id_info text NOT NULL, name text NOT NULL, size " +
            "integer NOT NULL, file_name text, server_id_message integer NOT NULL, PRIMARY " +
            "KEY (server_id,part_id_info,server_id_message) ON CONFLICT REPLACE ,FOREIGN " +
            "KEY(server_id_message)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE " +
            "CASCADE NOT DEFERRABLE)";

    public static Cursor queryAttachmentByMessageId(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        int match = 3;
        String field = "server_id_message";
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_ATTACHMENT, match, field, uri, projection);
    }

    public static Cursor queryLocalAttachmentByMessageId(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        // The string "0" compares numerically with server_id because that column has integer
        // affinity, so this selects the message's negative-id attachments.
        String selection = "server_id_message=? AND server_id<?";
        // This holds the message id parsed from the uri. It binds to the first placeholder.
        String messageId = ProviderMatcher.parseSingleValue(uri, 3);
        String[] selectionArgs = {messageId, "0"};
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_ATTACHMENT,
                projection, selection, selectionArgs);
    }

    /**
     * Only an 8-segment path is accepted, and segments 2, 4, 5 and 7 are read; e.g. segments
     * ending 42, x, p, 3, y, 7 select server_id 7 in message 42 with PartIdInfo p at position 3. A
     * non-numeric segment 5 throws NumberFormatException.
     */
    public static Cursor queryAttachmentByIdentifyInfo(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() == 8) {
            String server_id_message = segments.get(2);
            String part_id_info = segments.get(4);
            long position = Long.parseLong(segments.get(5));
            String server_id = segments.get(7);
            PartIdInfo info = new PartIdInfo(part_id_info, position);
            String selection = "server_id=? AND part_id_info=? " + "AND server_id_message=?";
            // part_id_info matches only if the stored value was written with the same Gson
            // serialization of PartIdInfo.
            String[] selectionArgs = new String[]{server_id, new Gson().toJson(info), server_id_message};
            return SqlUtil.dbQuery(dbHelper, TABLE_NAME_ATTACHMENT, projection, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
    }

    /**
     * This returns a one-row cursor whose server_id is one below the minimum that SqlUtil reports,
     * called with -10000 as its last argument; a minimum of -10003 gives -10004.
     */
    public static Cursor queryLocalAttachment(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        int minId = SqlUtil.getMinimumColumnValue(dbHelper, TABLE_NAME_ATTACHMENT,
                "server_id", -10000);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"server_id"});
        matrixCursor.addRow(new Object[]{minId - 1});
        return matrixCursor;
    }

    public static int deleteAttachmentsByMessage(SQLiteOpenHelper dbHelper, Uri uri) {
        int match = 3;
        String column = "server_id_message";
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_ATTACHMENT, match, column, uri);
    }

    public static void addFieldsFileNameForAttachment(SQLiteDatabase db) {
        SqlUtil.dbExecSQL(db, "ALTER TABLE attachment ADD file_name text");
    }

    // Rebuilds the table with the part_id_info column, filling it with an empty PartIdInfo for existing rows.
    public static void migrateAttachmentTableForSMIME(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE attachment");
        sb.append(" RENAME TO temp_attachment_table");
        // The rename must come first: CREATE TABLE IF NOT EXISTS would otherwise find the old
        // table and create nothing.
        SqlUtil.dbExecSQL(db, sb.toString());

        sb.setLength(0);
        sb.append(CREATE_TABLE_ATTACHMENT);
        SqlUtil.dbExecSQL(db, sb.toString());

        sb.setLength(0);
        sb.append("INSERT INTO attachment");
        sb.append(" (server_id, part_id_info, name, size, file_name, server_id_message)");
        sb.append(" SELECT server_id, ");
        sb.append("'");
        sb.append(new Gson().toJson(PartIdInfo.Empty));
        sb.append("'");
        // This copy reads file_name from the old table, so addFieldsFileNameForAttachment must
        // have run before this migration.
        sb.append(", name, size, file_name, server_id_message FROM temp_attachment_table");
        SqlUtil.dbExecSQL(db, sb.toString());

        sb.setLength(0);
        sb.append("DROP TABLE temp_attachment_table");
        SqlUtil.dbExecSQL(db, sb.toString());
    }
}
