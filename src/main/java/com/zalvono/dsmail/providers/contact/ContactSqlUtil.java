/*
 * Defines the SQLite schema for two parallel sets of contact tables, the syno_contact tables and
 * the mail contact tables, each with contacts, groups and group members. It also supplies static
 * helpers that turn content-provider requests (a helper, a Uri, a projection or ContentValues)
 * into queries, updates and deletes through SqlUtil, plus ALTER TABLE steps that add columns to
 * older tables. The class holds no state; each call gets its SQLiteOpenHelper or SQLiteDatabase
 * from the caller. Member rows in either set are tied to their contact and group tables by foreign
 * keys and composite primary keys.
 */
package com.zalvono.dsmail.providers.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;

import java.util.List;

public class ContactSqlUtil {
    public static final String TABLE_NAME_CONTACT = "syno_contact";
    public static final String TABLE_NAME_CONTACT_GROUP = "syno_contact_group";
    public static final String TABLE_NAME_CONTACT_GROUP_MEMBER = "syno_contact_group_member";
    public static final String TABLE_NAME_MAIL_CONTACT = "contact";
    public static final String TABLE_NAME_MAIL_CONTACT_GROUP = "contact_group";
    public static final String TABLE_NAME_MAIL_CONTACT_GROUP_MEMBER = "contact_group_member";

    /**
     * The ON CONFLICT REPLACE key means that inserting a row whose id already exists deletes the
     * old row and stores the new one, so writing a contact again overwrites it instead of failing.
     */
    public static final String CREATE_TABLE_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTACT + "("
            // server id of this contact
            + "id" 		+ " integer NOT NULL, "
            // id of the contact address book which this contact belongs to
            + "address_book_id" 	+ " integer NOT NULL, "
            // full name, should not be null
            + "full_name" 		+ " text NOT NULL, "
            + "nick_name" 		+ " text, "
            // the first mail in the email list
            + "primary_mail" 	+ " text, "
            // serialization of a list of email addresses
            + "email_list" 	+ " text, "
            // Star mark
            + "is_starred" 	+ " boolean NOT NULL, "
            // whether this contact is editable or not
            + "is_editable" 	+ " boolean NOT NULL, "
            // whether this contact has avatar or not
            + "is_with_avatar" + " boolean NOT NULL, "
            // type of this contact
            + "type" 			+ " integer NOT NULL, "
            + "PRIMARY KEY (" + "id" + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * Groups here are keyed by a text id, separate from the integer server_id, and a repeated id
     * replaces the earlier row.
     */
    public static final String CREATE_TABLE_CONTACT_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTACT_GROUP + "("
            + "id" + " text NOT NULL, "
            + "server_id" + " integer NOT NULL, "
            + "category" + " integer NOT NULL, "
            + "name" + " text NOT NULL, "
            + "type" + " integer NOT NULL, "
            + "PRIMARY KEY (" + "id" + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * A repeated (group_id, contact_id) pair replaces the existing row rather than adding a
     * duplicate. The cascades only take effect when the connection has SQLite foreign key
     * enforcement turned on.
     */
    public static final String CREATE_TABLE_CONTACT_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTACT_GROUP_MEMBER + "("
            + "group_id" + " text NOT NULL, "
            + "contact_id" + " integer NOT NULL, "
            + "category" + " text NOT NULL, "
            + "FOREIGN KEY(" + "group_id" + ")REFERENCES " + TABLE_NAME_CONTACT_GROUP + "(" + "id" + ") ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "FOREIGN KEY(" + "contact_id" + ")REFERENCES " + TABLE_NAME_CONTACT + "(" + "id" + ") ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "PRIMARY KEY (" + "group_id" + "," + "contact_id" + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * Only the key is constrained here; every other column may be null. Tables created before
     * source and is_editable were part of this statement get them from
     * addFieldsForMailContactSource.
     */
    public static final String CREATE_TABLE_MAIL_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MAIL_CONTACT + "("
            + MailContactColumns.SERVER_ID  	+ " integer, "
            + MailContactColumns.NAME 			+ " text, "
            + MailContactColumns.PRIMARY_MAIL 	+ " text, "
            + MailContactColumns.EMAIL_LIST 	+ " text, "
            + MailContactColumns.SOURCE + " text, "
            + MailContactColumns.IS_EDITABLE + " boolean, "
            + "PRIMARY KEY (" + MailContactColumns.SERVER_ID + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * The UNIQUE on name has no conflict clause of its own, so under the default algorithm a
     * second group with the same name but another server id is rejected instead of replacing the
     * first.
     */
    public static final String CREATE_TABLE_MAIL_CONTACT_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MAIL_CONTACT_GROUP + "("
            + MailContactGroupColumns.SERVER_ID_GROUP + " integer NOT NULL, "
            + MailContactGroupColumns.NAME + " text NOT NULL UNIQUE, "
            + MailContactGroupColumns.BG_COLOR + " integer NOT NULL, "
            + MailContactGroupColumns.FG_COLOR + " integer NOT NULL, "
            + MailContactGroupColumns.SOURCE + " text NOT NULL, "
            + "PRIMARY KEY (" + MailContactGroupColumns.SERVER_ID_GROUP + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * Both keys point at the mail tables' key columns, so deleting a mail contact or group can
     * cascade to its membership rows when foreign keys are enforced.
     */
    public static final String CREATE_TABLE_MAIL_CONTACT_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MAIL_CONTACT_GROUP_MEMBER + "("
            + MailContactGroupMemberColumns.SERVER_ID_GROUP + " integer NOT NULL, "
            + MailContactGroupMemberColumns.SERVER_ID_CONTACT + " integer NOT NULL, "
            + "FOREIGN KEY(" + MailContactGroupMemberColumns.SERVER_ID_GROUP + ")REFERENCES " + TABLE_NAME_MAIL_CONTACT_GROUP + "(" + MailContactGroupColumns.SERVER_ID_GROUP + ") ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "FOREIGN KEY(" + MailContactGroupMemberColumns.SERVER_ID_CONTACT + ")REFERENCES " + TABLE_NAME_MAIL_CONTACT + "(" + MailContactColumns.SERVER_ID + ") ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "PRIMARY KEY (" + MailContactGroupMemberColumns.SERVER_ID_GROUP + "," + MailContactGroupMemberColumns.SERVER_ID_CONTACT + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * Passes no selection, so the projection is applied to the whole syno_contact table.
     */
    public static Cursor queryContacts(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_CONTACT, projection);
    }

    public static Cursor queryContactsByMail(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        // The search value is whatever ProviderMatcher.parseSingleValue returns for position 3 of
        // the Uri.
        String mail = ProviderMatcher.parseSingleValue(uri, 3);
        mail = "%" + mail + "%";
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_CONTACT, projection,
                "email_list" + " LIKE ?",
                new String[] { mail }, "type" + " DESC", null);
    }

    /**
     * Selects rows whose id equals the Uri value that SqlUtil takes for position 2.
     */
    public static Cursor queryContactById(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_CONTACT,
                2, "id",
                uri, projection);
    }

    /**
     * Passes no selection and no arguments to SqlUtil.dbUpdate.
     */
    public static int updateAllContacts(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.dbUpdate(dbHelper, TABLE_NAME_CONTACT, values, null, null);
    }

    /**
     * Delegates to SqlUtil.updateContent with id as the key column, so which row changes depends
     * on how that helper reads the Uri.
     */
    public static int updateContact(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.updateContent(dbHelper, ContactSqlUtil.TABLE_NAME_CONTACT, "id",
                uri, values);
    }

    public static int deleteContact(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_CONTACT,
                2, "id", uri);
    }

    public static Cursor queryContactGroups(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_CONTACT_GROUP, projection);
    }

    public static int updateContactGroup(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.updateContent(dbHelper, ContactSqlUtil.TABLE_NAME_CONTACT_GROUP, "id",
                uri, values);
    }

    public static int deleteContactGroup(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_CONTACT_GROUP,
                2, "id", uri);
    }

    /**
     * Same delete path as deleteContactGroup, but matched on category using Uri position 3.
     */
    public static int deleteContactGroupByCategory(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_CONTACT_GROUP,
                3, "category", uri);
    }

    public static Cursor queryContactGroupMembers(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_CONTACT_GROUP_MEMBER, projection);
    }

    /**
     * Filters member rows on their text category column using the value at Uri position 3.
     */
    public static Cursor queryContactGroupMembersByCategory(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_CONTACT_GROUP_MEMBER,
                3, "category",
                uri, projection);
    }

    public static int deleteContactGroupMember(SQLiteOpenHelper dbHelper, Uri uri) {
        List<String> paths = uri.getPathSegments();
        // Exactly three path segments are required; segment 1 is the group id and segment 2 is the
        // contact id, while segment 0 is not read.
        if (paths == null || paths.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        // Both ids are bound as strings; for segments ["x", "g1", "42"] this deletes where
        // group_id = 'g1' AND contact_id = '42', and SQLite applies the integer column's affinity
        // so '42' compares equal to 42.
        return SqlUtil.dbDelete(dbHelper, TABLE_NAME_CONTACT_GROUP_MEMBER,
                "group_id" + "=?" + " AND "
                        + "contact_id" + "=?",
                new String[] { paths.get(1),
                        paths.get(2)});
    }


    public static Cursor queryMailContacts(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_MAIL_CONTACT, projection);
    }

    /**
     * Keyed on the mail contact's id column; the row is chosen from the Uri by
     * SqlUtil.updateContent.
     */
    public static int updateMailContact(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.updateContent(dbHelper, TABLE_NAME_MAIL_CONTACT, MailContactColumns.SERVER_ID, uri, values);
    }

    public static int deleteMailContact(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_MAIL_CONTACT,
                2, MailContactColumns.SERVER_ID, uri);
    }

    public static Cursor queryMailContactGroups(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_MAIL_CONTACT_GROUP, projection);
    }

    /**
     * Deletes by server_id_group using Uri position 2; member rows referencing the group can
     * cascade with it.
     */
    public static int deleteMailContactGroup(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_MAIL_CONTACT_GROUP,
                2, MailContactGroupColumns.SERVER_ID_GROUP, uri);
    }

    public static int updateMailContactGroup(SQLiteOpenHelper dbHelper, Uri uri, ContentValues values) {
        return SqlUtil.updateContent(dbHelper, TABLE_NAME_MAIL_CONTACT_GROUP,
                MailContactGroupColumns.SERVER_ID_GROUP, uri, values);
    }

    public static Cursor queryMailContactGroupMembers(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_MAIL_CONTACT_GROUP_MEMBER, projection);
    }

    /**
     * Mirrors deleteContactGroupMember for the mail tables; a Uri from
     * MailContactGroupMemberColumns.getContentUri(5, 7) has segments ["mail_contact_group_member",
     * "5", "7"], so it passes the size check and deletes the pair (5, 7).
     */
    public static int deleteMailContactGroupMember(SQLiteOpenHelper dbHelper, Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        return SqlUtil.dbDelete(dbHelper, TABLE_NAME_MAIL_CONTACT_GROUP_MEMBER,
                MailContactGroupMemberColumns.SERVER_ID_GROUP + "=?" + " AND "
                        + MailContactGroupMemberColumns.SERVER_ID_CONTACT + "=?",
                new String[] { paths.get(1),
                        paths.get(2)});
    }

    /**
     * Meant for upgrading an older contact table: on a table already built from
     * CREATE_TABLE_MAIL_CONTACT both columns exist and SQLite rejects ADD. Existing rows take the
     * defaults, SOURCE_LOCAL and editable.
     */
    public static void addFieldsForMailContactSource(SQLiteDatabase database) {
        String sql = "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT + " ADD " + MailContactColumns.SOURCE
                + " text DEFAULT " + MailContactColumns.SOURCE_LOCAL;
        SqlUtil.dbExecSQL(database, sql);

        sql = "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT + " ADD " + MailContactColumns.IS_EDITABLE
                + " boolean DEFAULT 1";
        SqlUtil.dbExecSQL(database, sql);
    }

    /**
     * Adds the source column to an older group table; existing groups receive SOURCE_LOCAL as
     * their source.
     */
    public static void addFieldsForMailContactGroupSource(SQLiteDatabase database) {
        String sql = "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT_GROUP + " ADD " + MailContactGroupColumns.SOURCE
                + " text DEFAULT " + MailContactGroupColumns.SOURCE_LOCAL;
        SqlUtil.dbExecSQL(database, sql);
    }

    /**
     * Existing contacts get 0 for both flags, which fills the columns that the current CREATE
     * statement declares NOT NULL.
     */
    public static void addFieldsStarAndAvatarForContact(SQLiteDatabase database) {
        String sql = "ALTER TABLE " + TABLE_NAME_CONTACT + " ADD " + "is_starred"
                + " boolean DEFAULT 0";
        SqlUtil.dbExecSQL(database, sql);

        sql = "ALTER TABLE " + TABLE_NAME_CONTACT + " ADD " + "is_with_avatar"
                + " boolean DEFAULT 0";
        SqlUtil.dbExecSQL(database, sql);
    }

}
