/*
 * Defines the SQLite schema for the mail provider and the package-level helpers that read and
 * write it. The table-name and query-string constants are shared with the rest of the package,
 * while the CREATE statements stay private to DBHelper. DBHelper builds the full schema for a new
 * database through createTables and createIndexes; for an older one, onUpgrade checks each
 * versioned step in ascending order and gates column additions on the version in which each table
 * was created. Each database the helper opens writable then gets foreign-key enforcement, so the
 * cascading references in the schema take effect. The static db* wrappers call SQLiteDatabase,
 * swallow selected exceptions and hand callers null or zero instead, and getProjectionForMessage
 * builds column lists for the message-to-thread join.
 */
package com.zalvono.dsmail.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.google.gson.Gson;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.attachment.PartIdInfo;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class holds no instance state; the package uses its constants and
 * wrappers without creating an instance.
 */
public class DbUtil {

    // ================================================================ Queries
    static final String TABLE_NAME_ATTACHMENT = "attachment";
    /**
     * The three syno_contact names belong to the tables first created in upgradeToVersion20. The
     * TABLE_NAME_MAIL_CONTACT* names further down belong to the separate tables created in
     * upgradeToVersion7, and both sets coexist in one database.
     */
    static final String TABLE_NAME_CONTACT = "syno_contact";
    static final String TABLE_NAME_CONTACT_GROUP = "syno_contact_group";
    static final String TABLE_NAME_CONTACT_GROUP_MEMBER = "syno_contact_group_member";
    static final String TABLE_NAME_MAIL_CONTACT = "contact";
    static final String TABLE_NAME_MAIL_CONTACT_GROUP = "contact_group";
    static final String TABLE_NAME_MAIL_CONTACT_GROUP_MEMBER = "contact_group_member";
    static final String TABLE_NAME_LABEL = "label";
    static final String TABLE_NAME_LABEL_THREAD = "label_thread";
    static final String TABLE_NAME_MAILBOX = "mailbox";
    static final String TABLE_NAME_MESSAGE = "message";
    /**
     * Each row pairs a thread id with a message id plus an is_for_draft flag; upgradeToVersion24
     * seeds it from the existing message rows.
     */
    static final String TABLE_NAME_MESSAGE_THREAD_MAP = "message_thread_map";
    static final String TABLE_NAME_STICKER = "sticker";
    static final String TABLE_NAME_THREAD = "thread";
    static final String TABLE_NAME_PGP_KEY = "pgp_key";
    static final String TABLE_NAME_VIRTUAL_MAILBOX = "virtual_mailbox";
    /**
     * A name/value store: name is the primary key with ON CONFLICT REPLACE, so writing an existing
     * name overwrites its value instead of failing.
     */
    static final String TABLE_NAME_PROPERTIES = "properties";
    static final String TABLE_NAME_FILTER_THREAD = "filter_thread";

    /**
     * Gives one result row per mapping row, with message columns reachable as message.* and the
     * thread as message_thread_map.thread_id. A message mapped under both is_for_draft values
     * therefore yields two rows unless the selection filters on is_for_draft.
     */
    static final String TABLE_STRING__MESSAGE_EXPAND_FOR_THREAD = TABLE_NAME_MESSAGE_THREAD_MAP + " JOIN " + DbUtil.TABLE_NAME_MESSAGE + " ON " + TABLE_NAME_MESSAGE_THREAD_MAP + ".message_id=" + TABLE_NAME_MESSAGE + ".server_id";

    /**
     * Selects a single server_id column, so it can serve as the right-hand side of an IN subquery
     * on mailbox ids.
     */
    static final String QUERY_STRING__MAILBOX_IS_SHARE = "SELECT server_id FROM " + TABLE_NAME_MAILBOX + " WHERE is_share=1";
    /**
     * Matches every mailbox whose my_permission differs from 'mailbox_read_only'. Any other
     * permission string, including ones added later, therefore counts as editable.
     */
    static final String QUERY_STRING__MAILBOX_IS_EDITABLE = "SELECT server_id FROM " + TABLE_NAME_MAILBOX + " WHERE my_permission!='mailbox_read_only'";

    // ============================================================= DB Version
    private static final int VERSION_MAILBOX_TABLE_CREATED = 5;
    /**
     * Each value is the schema version at which that table's current CREATE statement first runs.
     * Upgrade steps that ALTER a table run only when oldVersion is at or above it, because an
     * older database gets the whole CREATE statement, which already holds the added columns.
     */
    private static final int VERSION_LABEL_TABLE_CREATED = 5;
    private static final int VERSION_THREAD_TABLE_CREATED = 5;
    private static final int VERSION_MESSAGE_TABLE_CREATED = 5;
    private static final int VERSION_ATTACHMENT_TABLE_CREATED = 5;
    /**
     * The syno_contact tables first appear in upgradeToVersion20, so upgradeToVersion23, which
     * alters syno_contact, checks against 20 rather than 5.
     */
    private static final int VERSION_CONTACT_TABLE_CREATED = 20;
    private static final int VERSION_STICKER_TABLE_CREATED = 5;
    /**
     * upgradeToVersion7 recreates contact and its group tables from scratch, so the column
     * additions in upgradeToVersion9 and upgradeToVersion10 are gated on 7.
     */
    private static final int VERSION_MAIL_CONTACT_TABLE_CREATED = 7;
    private static final int VERSION_MAIL_CONTACT_GROUP_TABLE_CREATED = 7;

    // ============================================================== Indexes
    private static final String INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID = "index_on_message_table_by_thread_id";
    private static final String INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID = "index_on_message_table_by_mailbox_id";

    /**
     * Neither statement has IF NOT EXISTS, so each may run only once per database. A new database
     * gets both from onCreate. An older one gets them from upgradeToVersion14 and
     * upgradeToVersion16, and never from both paths.
     */
    private static final String CREATE_INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID = "CREATE INDEX " + INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID +
            " ON " + DbUtil.TABLE_NAME_MESSAGE + "(server_id_thread)";
    private static final String CREATE_INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID = "CREATE INDEX " + INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID +
            " ON " + DbUtil.TABLE_NAME_MESSAGE + "(server_id_mailbox)";

    // ============================================================= Creations
    private static final String CREATE_TABLE_MAILBOX = "CREATE TABLE IF NOT EXISTS mailbox(_id integer PRIMARY KEY AUTOINCREMENT, server_id integer NOT NULL, path text NOT NULL, unread_count integer NOT NULL DEFAULT 0, is_subscribed boolean NOT NULL, is_own boolean NOT NULL, owner text NOT NULL, my_permission text NOT NULL, is_share boolean NOT NULL, UNIQUE(server_id) ON CONFLICT REPLACE )";
    /**
     * The CREATE statements describe each table at the current DB_VERSION, including every column
     * that later steps add with ALTER TABLE. Changing a column here also needs a matching upgrade
     * step and a DB_VERSION bump, or existing databases keep the old shape. In label, both name
     * and path are UNIQUE with no conflict clause, so a duplicate of either aborts the insert.
     */
    private static final String CREATE_TABLE_LABEL = "CREATE TABLE IF NOT EXISTS label(server_id integer NOT NULL, name text NOT NULL UNIQUE, short_name text NOT NULL, path text NOT NULL UNIQUE, bg_color integer NOT NULL, fg_color integer NOT NULL, unread_count integer NOT NULL DEFAULT 0, PRIMARY KEY(server_id) ON CONFLICT REPLACE )";
    /**
     * id is the key that message, label_thread, message_thread_map and filter_thread reference
     * with ON DELETE CASCADE. Once foreign keys are on, removing a thread row also removes those
     * dependent rows.
     */
    private static final String CREATE_TABLE_THREAD = "CREATE TABLE IF NOT EXISTS thread(id integer NOT NULL, last_modified integer NOT NULL, is_mail_merge boolean NOT NULL DEFAULT 0, important boolean NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE )";
    /**
     * Deleting a mailbox or thread row cascades to its messages, and from there to their
     * attachment and message_thread_map rows. server_id is the primary key with ON CONFLICT
     * REPLACE, so inserting a message with an existing server_id replaces the stored row.
     */
    private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS message(server_id integer NOT NULL, rfc_message_id text NOT NULL, server_id_thread integer NOT NULL, server_id_mailbox integer NOT NULL, type integer  NOT NULL DEFAULT 0, compose_type text NOT NULL DEFAULT '', refer_to integer NOT NULL DEFAULT 0, is_refer_to_draft boolean NOT NULL DEFAULT 0, is_replied boolean NOT NULL DEFAULT 0, is_forwarded boolean NOT NULL DEFAULT 0, read boolean NOT NULL, star boolean NOT NULL, last_modified integer NOT NULL, arrival_time integer NOT NULL, is_expired boolean NOT NULL DEFAULT 0, mail_merge_id integer NOT NULL DEFAULT 0, mail_merge_headers text, mail_merge_idx_email integer NOT NULL DEFAULT -1, subject text, from_addr text, recipients text, to_addr_list text, cc_addr_list text, bcc_addr_list text, rfc_reply_to_addr_list text DEFAULT NULL, body_preview text, body_plain text, body_html text, block_quote text, truncated_body_plain text, truncated_body_html text, truncated_block_quote text, has_attachment boolean NOT NULL, local_attachment_folder_name text, PRIMARY KEY (server_id) ON CONFLICT REPLACE, FOREIGN KEY(server_id_mailbox)REFERENCES mailbox(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)";
    /**
     * The composite key has no ON CONFLICT clause. Inserting an existing (label, thread) pair
     * therefore fails under SQLite's default abort instead of replacing the row.
     */
    private static final String CREATE_TABLE_LABEL_THREAD = "CREATE TABLE IF NOT EXISTS label_thread(server_id_label integer NOT NULL, server_id_thread integer NOT NULL, FOREIGN KEY(server_id_label)REFERENCES label(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, PRIMARY KEY(server_id_label,server_id_thread))";
    /**
     * is_for_draft is part of the primary key, so one message can hold two rows under the same
     * thread, one for each flag value.
     */
    private static final String CREATE_TABLE_MESSAGE_THREAD_MAP = "CREATE TABLE IF NOT EXISTS message_thread_map(thread_id integer NOT NULL, message_id integer NOT NULL, is_for_draft boolean NOT NULL, FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, FOREIGN KEY(message_id)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, PRIMARY KEY(thread_id,message_id,is_for_draft))";
    /**
     * part_id_info is part of the primary key, so rows in one message that share a server_id stay
     * distinct when their part_id_info differs. Rows carried over by upgradeToVersion29 all hold
     * the serialized PartIdInfo.Empty text.
     */
    private static final String CREATE_TABLE_ATTACHMENT = "CREATE TABLE IF NOT EXISTS attachment(server_id integer NOT NULL, part_id_info text NOT NULL, name text NOT NULL, size integer NOT NULL, file_name text, server_id_message integer NOT NULL, PRIMARY KEY (server_id,part_id_info,server_id_message) ON CONFLICT REPLACE ,FOREIGN KEY(server_id_message)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)";
    /**
     * id alone is the primary key with REPLACE, so a later row with the same id overwrites the
     * earlier one even when its address_book_id differs.
     */
    private static final String CREATE_TABLE_CONTACT = "CREATE TABLE IF NOT EXISTS syno_contact(id integer NOT NULL, address_book_id integer NOT NULL, full_name text NOT NULL, nick_name text, primary_mail text, email_list text, is_starred boolean NOT NULL, is_editable boolean NOT NULL, is_with_avatar boolean NOT NULL, type integer NOT NULL, PRIMARY KEY (id) ON CONFLICT REPLACE)";
    private static final String CREATE_TABLE_STICKER = "CREATE TABLE IF NOT EXISTS sticker(id integer NOT NULL, category integer NOT NULL, name text NOT NULL, last_modified integer NOT NULL DEFAULT 0, default_height integer NOT NULL DEFAULT 0, default_width integer NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE)";
    /**
     * contact_group_member references id here with ON DELETE CASCADE, so deleting a contact drops
     * its group memberships once foreign keys are on.
     */
    private static final String CREATE_TABLE_MAIL_CONTACT = "CREATE TABLE IF NOT EXISTS contact(id integer, name text, primary_mail text, email_list text, source text, is_editable boolean, PRIMARY KEY (id) ON CONFLICT REPLACE)";
    /**
     * Only the primary key replaces on conflict. Inserting a group whose name already exists under
     * another server_id_group violates the UNIQUE name and aborts.
     */
    private static final String CREATE_TABLE_MAIL_CONTACT_GROUP = "CREATE TABLE IF NOT EXISTS contact_group(server_id_group integer NOT NULL, name text NOT NULL UNIQUE, bg_color integer NOT NULL, fg_color integer NOT NULL, source text NOT NULL, PRIMARY KEY (server_id_group) ON CONFLICT REPLACE)";
    /**
     * Holds only id pairs; a thread's filter rows go away with it through the cascade on
     * server_id_thread.
     */
    private static final String CREATE_TABLE_FILTER_THREAD = "CREATE TABLE IF NOT EXISTS filter_thread(id_filter integer NOT NULL, server_id_thread integer NOT NULL, FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, PRIMARY KEY(id_filter,server_id_thread))";

    /**
     * id is text here, and syno_contact_group_member.group_id references it as text.
     */
    private static final String CREATE_TABLE_CONTACT_GROUP = "CREATE TABLE IF NOT EXISTS syno_contact_group(id text NOT NULL, server_id integer NOT NULL, category integer NOT NULL, name text NOT NULL, type integer NOT NULL, PRIMARY KEY (id) ON CONFLICT REPLACE)";

    /**
     * Deleting either the group or the contact cascades to the membership row. A repeated
     * (group_id, contact_id) pair replaces the existing row.
     */
    private static final String CREATE_TABLE_CONTACT_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS syno_contact_group_member(group_id text NOT NULL, contact_id integer NOT NULL, category text NOT NULL, FOREIGN KEY(group_id)REFERENCES syno_contact_group(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, FOREIGN KEY(contact_id)REFERENCES syno_contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, PRIMARY KEY (group_id,contact_id) ON CONFLICT REPLACE)";

    private static final String CREATE_TABLE_MAIL_CONTACT_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS contact_group_member(server_id_group integer NOT NULL, server_id_contact integer NOT NULL, FOREIGN KEY(server_id_group)REFERENCES contact_group(server_id_group) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, FOREIGN KEY(server_id_contact)REFERENCES contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, PRIMARY KEY (server_id_group,server_id_contact) ON CONFLICT REPLACE)";


    private static final String CREATE_TABLE_PGP_KEY = "CREATE TABLE IF NOT EXISTS pgp_key(_id integer NOT NULL, email text NOT NULL, name text NOT NULL, text text NOT NULL, key_id text NOT NULL, key_type integer NOT NULL,PRIMARY KEY (_id) ON CONFLICT REPLACE)";

    /**
     * Maps a virtual_id to a real_id and a name; a second row with the same virtual_id replaces
     * the first.
     */
    private static final String CREATE_TABLE_VIRTUAL_MAILBOX = "CREATE TABLE IF NOT EXISTS virtual_mailbox(virtual_id integer NOT NULL, real_id integer NOT NULL, name text NOT NULL, PRIMARY KEY (virtual_id) ON CONFLICT REPLACE)";

    private static final String CREATE_TABLE_PROPERTIES = "CREATE TABLE IF NOT EXISTS properties(name text NOT NULL, value text NOT NULL, PRIMARY KEY (name) ON CONFLICT REPLACE)";

    /**
     * SQLiteOpenHelper compares DB_VERSION with the version stored in the file. A new file goes to
     * onCreate, a lower stored version goes to onUpgrade with that version as oldVersion, and
     * onOpen runs after either.
     */
    static class DBHelper extends SQLiteOpenHelper {
        /**
         * Must match the highest upgradeToVersionN step. If it is raised without a new step,
         * existing databases get no schema change while new ones still receive the current CREATE
         * statements.
         */
        private static final int DB_VERSION = 29;  // Update this whenever change db related code

        DBHelper(Context context, String name) {
            // Passing null as the cursor factory selects the default Cursor implementation.
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database gets every table at its current shape, so none of the ALTER steps in
            // onUpgrade apply to it.
            createTables(db);
            // Runs after createTables because both indexes are on the message table.
            createIndexes(db);
        }

        /**
         * This method upgrades the old database version to the new one.
         * Note that the upgrade steps need to be executed sequentially.
         * E.g. to upgrade a database from version 1 to 5,
         * we first upgrade from version 1 to 2, then 2 to 3, 3 to 4, 4 to 5.
         * If we have already created the table with the current version,
         * then we don't need to upgrade it.
         */

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All six creation constants are 5, so this test equals oldVersion < 5. For example, a
            // version 4 database has its older tables dropped and recreated here. Each later step
            // that alters those tables then skips itself, because 4 is below their creation
            // version. The following ifs are independent, so a database at version 17 runs steps
            // 18 through 29 in order.
            if (oldVersion < VERSION_MAILBOX_TABLE_CREATED ||
                    oldVersion < VERSION_LABEL_TABLE_CREATED ||
                    oldVersion < VERSION_THREAD_TABLE_CREATED ||
                    oldVersion < VERSION_MESSAGE_TABLE_CREATED ||
                    oldVersion < VERSION_ATTACHMENT_TABLE_CREATED ||
                    oldVersion < VERSION_STICKER_TABLE_CREATED) {
                upgradeToVersion5(db);
            }

            // oldVersion is passed on so the step can tell whether the table it alters existed
            // before this upgrade began.
            if (oldVersion < 6) {
                upgradeToVersion6(db, oldVersion);
            }

            if (oldVersion < 7) {
                upgradeToVersion7(db);
            }

            if (oldVersion < 8) {
                upgradeToVersion8(db);
            }

            if (oldVersion < 9) {
                upgradeToVersion9(db, oldVersion);
            }

            if (oldVersion < 10) {
                upgradeToVersion10(db, oldVersion);
            }

            if (oldVersion < 11) {
                upgradeToVersion11(db, oldVersion);
            }

            if (oldVersion < 12) {
                upgradeToVersion12(db);
            }

            if (oldVersion < 13) {
                upgradeToVersion13(db, oldVersion);
            }

            if (oldVersion < 14) {
                upgradeToVersion14(db);
            }

            if (oldVersion < 15) {
                upgradeToVersion15(db, oldVersion);
            }

            if (oldVersion < 16) {
                upgradeToVersion16(db);
            }

            if (oldVersion < 17) {
                upgradeToVersion17(db, oldVersion);
            }

            if (oldVersion < 18) {
                upgradeToVersion18(db);
            }

            if (oldVersion < 19) {
                upgradeToVersion19(db, oldVersion);
            }

            // Version 20 is also VERSION_CONTACT_TABLE_CREATED. This step creates the syno_contact
            // tables, and upgradeToVersion23 relies on that to skip its ALTER for databases that
            // started below 20.
            if (oldVersion < 20) {
                upgradeToVersion20(db, oldVersion);
            }

            if (oldVersion < 21) {
                upgradeToVersion21(db, oldVersion);
            }

            if (oldVersion < 22) {
                upgradeToVersion22(db, oldVersion);
            }

            if (oldVersion < 23) {
                upgradeToVersion23(db, oldVersion);
            }

            // Runs for every database older than 24, including one rebuilt by upgradeToVersion5,
            // whose message table was just recreated empty and so contributes no mapping rows.
            if (oldVersion < 24) {
                upgradeToVersion24(db, oldVersion);
            }

            if (oldVersion < 25) {
                upgradeToVersion25(db, oldVersion);
            }

            if (oldVersion < 26) {
                upgradeToVersion26(db, oldVersion);
            }

            if (oldVersion < 27) {
                upgradeToVersion27(db, oldVersion);
            }

            if (oldVersion < 28) {
                upgradeToVersion28(db);
            }

            // Both the attachment rebuild and the body clearing happen here, so only databases
            // coming from version 28 or lower are touched.
            if (oldVersion < 29) {
                upgradeToVersion29(db, oldVersion);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                dbExecSQL(db, "PRAGMA foreign_keys=ON");
                System.out.println("open database with pragma on from onOpen");
            } else {
                System.out.println("database is open as read only from onOpen");
            }
        }

        /**
         * The tables come back from the current CREATE statements, so they already hold every
         * column the later ALTER steps would add. message_thread_map, the contact tables and the
         * remaining tables are left to their own later steps.
         */
        private void upgradeToVersion5(SQLiteDatabase db) {
            dropTables(db);
            dbExecSQL(db, CREATE_TABLE_MAILBOX);
            dbExecSQL(db, CREATE_TABLE_LABEL);
            dbExecSQL(db, CREATE_TABLE_THREAD);
            dbExecSQL(db, CREATE_TABLE_MESSAGE);
            dbExecSQL(db, CREATE_TABLE_LABEL_THREAD);
            dbExecSQL(db, CREATE_TABLE_ATTACHMENT);
            dbExecSQL(db, CREATE_TABLE_STICKER);
        }

        /**
         * Below version 5 the message table was just recreated with the truncated columns. Adding
         * them again would raise a duplicate-column SQLiteException, which dbExecSQL does not
         * catch.
         */
        private void upgradeToVersion6(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsForTruncated(db);
            }
        }

        /**
         * Any existing contact table is dropped with its rows. The three tables are then created
         * with their current columns, so this path needs none of the later source or is_editable
         * additions.
         */
        private void upgradeToVersion7(SQLiteDatabase db) {
            dbExecSQL(db, "DROP TABLE IF EXISTS contact");
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT);
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT_GROUP);
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT_GROUP_MEMBER);
        }

        /**
         * Both statements use IF NOT EXISTS, so an existing table is left as it is.
         */
        private void upgradeToVersion8(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_TABLE_PGP_KEY);
            dbExecSQL(db, CREATE_TABLE_VIRTUAL_MAILBOX);
        }

        private void upgradeToVersion9(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MAIL_CONTACT_TABLE_CREATED) {
                addFieldsForMailContactSource(db);
            }
        }

        private void upgradeToVersion10(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MAIL_CONTACT_GROUP_TABLE_CREATED) {
                addFieldsForMailContactGroupSource(db);
            }
        }

        private void upgradeToVersion11(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsIsReferToForMessage(db);
            }
        }

        private void upgradeToVersion12(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_TABLE_PROPERTIES);
        }

        /**
         * The three checks are independent, but with every creation constant at 5 they all run
         * together or all skip.
         */
        private void upgradeToVersion13(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsFolderNameForMessage(db);
            }
            if (oldVersion >= VERSION_ATTACHMENT_TABLE_CREATED) {
                addFieldsFileNameForAttachment(db);
            }
            if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
                addFieldsOfShareForMailBox(db);
            }
        }

        private void upgradeToVersion14(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID);
        }

        private void upgradeToVersion15(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
                addFieldsOwnerForMailbox(db);
            }
        }

        private void upgradeToVersion16(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID);
        }

        private void upgradeToVersion17(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_THREAD_TABLE_CREATED) {
                addFieldsImportantForThread(db);
            }
        }

        private void upgradeToVersion18(SQLiteDatabase db) {

        }

        /**
         * Existing rows receive '' for recipients, while the CREATE statement leaves the column
         * nullable with no default.
         */
        private void upgradeToVersion19(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsRecipientForMessage(db);
            }
        }

        /**
         * The ALTER is gated on the message table's age. The three CREATE statements run
         * unconditionally and change nothing on a rerun because of IF NOT EXISTS.
         */
        private void upgradeToVersion20(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldRfcReplyForMessage(db);
            }
            dbExecSQL(db, CREATE_TABLE_CONTACT);
            dbExecSQL(db, CREATE_TABLE_CONTACT_GROUP);
            dbExecSQL(db, CREATE_TABLE_CONTACT_GROUP_MEMBER);
        }

        private void upgradeToVersion21(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_STICKER_TABLE_CREATED) {
                addFieldsDefaultSizeForSticker(db);
            }
        }

        private void upgradeToVersion22(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_LABEL_TABLE_CREATED) {
                // This step alters the label table, so it is gated on the label table's creation
                // version.
                addFieldsShortNameForLabel(db);
            }
        }

        /**
         * Below 20 the syno_contact table was just created by upgradeToVersion20 with both
         * columns, so only databases already at 20 or higher need the ALTER.
         */
        private void upgradeToVersion23(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_CONTACT_TABLE_CREATED) {
                addFieldsStarAndAvatarForContact(db);
            }
        }

        /**
         * The map table is created and filled regardless of oldVersion, because no earlier step on
         * the upgrade path creates message_thread_map.
         */
        private void upgradeToVersion24(SQLiteDatabase db, int oldVersion) {
            createMessageThreadPairTable(db);
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsRepliedAndForwardedForMessage(db);
            }
        }

        private void upgradeToVersion25(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldMessageIsExpired(db);
            }
        }

        private void upgradeToVersion26(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_MESSAGE_TABLE_CREATED) {
                addFieldsMailMergeForMessage(db);
            }
        }

        /**
         * The ALTER adds no NOT NULL, so existing rows get 0 through the default, as new rows do
         * under the CREATE statement.
         */
        private void upgradeToVersion27(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_THREAD_TABLE_CREATED) {
                addFieldsIsMailMergeForThread(db);
            }
        }

        private void upgradeToVersion28(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_TABLE_FILTER_THREAD);
        }

        /**
         * Order matters: the attachment table is rebuilt first, and the clearing step then reads
         * server_id from the rebuilt table.
         */
        private void upgradeToVersion29(SQLiteDatabase db, int oldVersion) {
            if (oldVersion >= VERSION_ATTACHMENT_TABLE_CREATED) {
                migrateAttachmentTableForSMIME(db);
                clearContentOfSMIMEMessage(db);
            }
        }

        /**
         * Called only from onCreate. Referenced tables are created before the tables whose foreign
         * keys point at them, for example mailbox and thread before message, and
         * syno_contact_group and syno_contact before their member table.
         */
        private void createTables(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_TABLE_MAILBOX);
            dbExecSQL(db, CREATE_TABLE_LABEL);
            dbExecSQL(db, CREATE_TABLE_THREAD);
            dbExecSQL(db, CREATE_TABLE_MESSAGE);
            dbExecSQL(db, CREATE_TABLE_LABEL_THREAD);
            dbExecSQL(db, CREATE_TABLE_MESSAGE_THREAD_MAP);
            dbExecSQL(db, CREATE_TABLE_ATTACHMENT);
            dbExecSQL(db, CREATE_TABLE_STICKER);
            dbExecSQL(db, CREATE_TABLE_PGP_KEY);
            dbExecSQL(db, CREATE_TABLE_VIRTUAL_MAILBOX);
            dbExecSQL(db, CREATE_TABLE_PROPERTIES);
            dbExecSQL(db, CREATE_TABLE_FILTER_THREAD);

            // Contact storage introduced in version 20.
            dbExecSQL(db, CREATE_TABLE_CONTACT_GROUP);
            dbExecSQL(db, CREATE_TABLE_CONTACT);
            dbExecSQL(db, CREATE_TABLE_CONTACT_GROUP_MEMBER);

            // Older mail contact tables, still created alongside the newer ones.
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT_GROUP);
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT);
            dbExecSQL(db, CREATE_TABLE_MAIL_CONTACT_GROUP_MEMBER);
        }

        /**
         * Drops only the tables that upgradeToVersion5 recreates, plus contact, which
         * upgradeToVersion7 recreates later. IF EXISTS keeps each statement from failing where the
         * table never existed.
         */
        private void dropTables(SQLiteDatabase db) {
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_MAILBOX);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_LABEL);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_LABEL_THREAD);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_THREAD);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_ATTACHMENT);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_MAIL_CONTACT);
            dbExecSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME_STICKER);
        }

        private void createIndexes(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID);
            dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID);
        }

        /**
         * No default is given, so rows that already exist hold null in the three new columns.
         */
        private void addFieldsForTruncated(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD truncated_body_plain text");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD truncated_body_html text");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD truncated_block_quote text");
        }

        private void addFieldsForMailContactSource(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT + " ADD source text DEFAULT local");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT + " ADD is_editable boolean DEFAULT " + 1);
        }

        private void addFieldsForMailContactGroupSource(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAIL_CONTACT_GROUP + " ADD source text DEFAULT local");
        }

        /**
         * Both updates reuse one ContentValues holding true, which is stored as 1. The first flags
         * rows whose compose_type equals the draft composition's database name. The second
         * self-joins message on refer_to: a row with compose_type 'new' whose refer_to matches the
         * server_id of a message with type 1 is flagged as well.
         */
        private void addFieldsIsReferToForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD is_refer_to_draft boolean DEFAULT " + 0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_refer_to_draft", true);

            // Mark messages composed as drafts as referring to a draft.
            dbUpdate(db, TABLE_NAME_MESSAGE,
                    contentValues,
                    "compose_type = ?",
                    new String[]{CompositionType.Draft.toDbName()});

            // Mark new mails that refer to a message of type 1 as referring to a draft.
            dbUpdate(db, TABLE_NAME_MESSAGE,
                    contentValues,
                    "server_id IN (SELECT " + TABLE_NAME_MESSAGE + ".server_id"
                            + " FROM " + TABLE_NAME_MESSAGE
                            + " JOIN " + TABLE_NAME_MESSAGE + " AS refered_message"
                            + " ON " + TABLE_NAME_MESSAGE + ".refer_to = refered_message.server_id"
                            + " WHERE " + TABLE_NAME_MESSAGE + ".compose_type=? AND refered_message.type= ?)",
                    new String[]{"new", String.valueOf(1)});
        }

        private void addFieldsFolderNameForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD local_attachment_folder_name text");
        }

        private void addFieldsFileNameForAttachment(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_ATTACHMENT + " ADD file_name text");
        }

        private void addFieldsOfShareForMailBox(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD is_own boolean DEFAULT 1");  // existing rows default to true
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD my_permission text DEFAULT mailbox_admin"); // existing rows default to admin
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD is_share boolean DEFAULT 0"); // existing rows default to false
        }

        /**
         * Existing mailboxes get '' as owner, which also satisfies the NOT NULL owner column that
         * the CREATE statement declares.
         */
        private void addFieldsOwnerForMailbox(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MAILBOX + " ADD owner text DEFAULT ''");
        }

        private void addFieldsImportantForThread(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_THREAD + " ADD important boolean DEFAULT 0");
        }

        private void addFieldsRecipientForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD recipients text DEFAULT ''");
        }

        private void addFieldRfcReplyForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD rfc_reply_to_addr_list text DEFAULT NULL");
        }

        private void addFieldsDefaultSizeForSticker(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_STICKER + " ADD default_height integer NOT NULL DEFAULT 0");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_STICKER + " ADD default_width integer NOT NULL DEFAULT 0");
        }

        /**
         * Existing labels take their short_name from name and their path from server_id. For
         * example, a label with server_id 12 gets path 12 stored as text. Because server_id is the
         * primary key, the copied paths are distinct.
         */
        private void addFieldsShortNameForLabel(SQLiteDatabase db) {
            // add short_name of label and assign value from name
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_LABEL + " ADD short_name text NOT NULL DEFAULT ''");
            dbExecSQL(db, "UPDATE " + TABLE_NAME_LABEL + " SET short_name = name");

            // add path of label and assign value from server_id
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_LABEL + " ADD path text NOT NULL DEFAULT ''");
            dbExecSQL(db, "UPDATE " + TABLE_NAME_LABEL + " SET path = server_id");
        }

        private void addFieldsStarAndAvatarForContact(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_CONTACT + " ADD is_starred boolean DEFAULT 0");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_CONTACT + " ADD is_with_avatar boolean DEFAULT 0");
        }

        /**
         * The table is created before the inserts that fill it. Each existing message yields two
         * rows under its current server_id_thread, one with is_for_draft 0 and one with 1. The
         * flag is part of the key, so the two rows do not collide.
         */
        private void createMessageThreadPairTable(SQLiteDatabase db) {
            dbExecSQL(db, CREATE_TABLE_MESSAGE_THREAD_MAP);

            // Walk through message table and insert a valid thread id and message id pair.
            dbExecSQL(db, getMessageThreadMapInsertString(false));
            dbExecSQL(db, getMessageThreadMapInsertString(true));
        }

        /**
         * For example, isForDraft true gives INSERT INTO message_thread_map (thread_id,
         * message_id, is_for_draft) SELECT server_id_thread, server_id, 1 FROM message.
         */
        private String getMessageThreadMapInsertString(boolean isForDraft) {
            return "INSERT INTO " + TABLE_NAME_MESSAGE_THREAD_MAP + " (thread_id, message_id, is_for_draft)"
                    + " SELECT server_id_thread, server_id, "
                    + (isForDraft ? "1" : "0")
                    + " FROM " + TABLE_NAME_MESSAGE;
        }

        private void addFieldsRepliedAndForwardedForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD is_replied boolean DEFAULT 0");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD is_forwarded boolean DEFAULT 0");
        }

        private void addFieldMessageIsExpired(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD is_expired boolean DEFAULT 0");
        }

        /**
         * The defaults of 0 and -1 match the CREATE statement, so upgraded rows and new rows start
         * with the same mail-merge values.
         */
        private void addFieldsMailMergeForMessage(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD mail_merge_id integer NOT NULL DEFAULT 0");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD mail_merge_headers text");
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_MESSAGE + " ADD mail_merge_idx_email integer NOT NULL DEFAULT -1");
        }

        private void addFieldsIsMailMergeForThread(SQLiteDatabase db) {
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_THREAD + " ADD is_mail_merge boolean DEFAULT 0");
        }

        /**
         * SQLite's ALTER TABLE cannot change a primary key, so the table is renamed, recreated
         * with part_id_info in its key, refilled and the old copy dropped. Every copied row gets
         * the same text, the JSON that Gson produces for PartIdInfo.Empty, spliced into the SQL
         * between single quotes.
         */
        private void migrateAttachmentTableForSMIME(SQLiteDatabase db) {
            String temp_attachment_table = "temp_attachment_table";
            dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_ATTACHMENT + " RENAME TO " + temp_attachment_table);

            dbExecSQL(db, CREATE_TABLE_ATTACHMENT);

            dbExecSQL(db, "INSERT INTO " + TABLE_NAME_ATTACHMENT + " (server_id, part_id_info, name, size, file_name, server_id_message)"
                    + " SELECT server_id, "
                    + "'" + (new Gson().toJson(PartIdInfo.Empty)) + "', "
                    + "name, size, file_name, server_id_message"
                    + " FROM " + temp_attachment_table);

            // Runs only after the copy statement returns. If the copy throws a SQLiteException, it
            // propagates out of the upgrade and this drop is never reached.
            dbExecSQL(db, "DROP TABLE " + temp_attachment_table);
        }

        /**
         * Nulls all six body columns for each message that has an attachment row whose server_id
         * is 0. It finds those messages through the subquery on the rebuilt attachment table.
         */
        private void clearContentOfSMIMEMessage(SQLiteDatabase db) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("truncated_body_plain", (String) null);
            contentValues.put("truncated_body_html", (String) null);
            contentValues.put("truncated_block_quote", (String) null);
            contentValues.put("body_plain", (String) null);
            contentValues.put("body_html", (String) null);
            contentValues.put("block_quote", (String) null);

            dbUpdate(db, TABLE_NAME_MESSAGE,
                    contentValues,
                    "server_id IN ( "
                            + "SELECT server_id_message FROM " + TABLE_NAME_ATTACHMENT + " WHERE server_id=?"
                            + ")",
                    new String[]{"0"});
        }
    }

    /*package*/
    static Cursor dbQuery(SQLiteDatabase database,
                          String table,
                          String[] columns,
                          String selection,
                          String[] selectionArgs,
                          String sortOrder) {
        // Calls SQLiteDatabase.query with no GROUP BY or HAVING. If the call throws
        // IllegalStateException, the method returns null, so callers must check the cursor before
        // use. Other SQLite exceptions still propagate.
        Cursor cursor = null;
        try {
            cursor = database.query(table, columns, selection, selectionArgs, null, null, sortOrder);
        } catch (IllegalStateException e) {
        }

        return cursor;
    }

    /*package*/
    static Cursor dbRawQuery(SQLiteDatabase database,
                             String sql,
                             String[] selectionArgs) {
        // Same contract as dbQuery for raw SQL: selectionArgs bind to ? placeholders in order, and
        // a caught IllegalStateException yields null.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (IllegalStateException e) {
        }

        return cursor;
    }

    /*package*/
    static long dbInsert(SQLiteDatabase database,
                         String table,
                         ContentValues values) {
        // Starts at 0, so a caught exception returns 0. SQLiteDatabase.insert itself returns -1
        // when the insert fails, so a caller sees 0 or -1 for a failure and the new row id
        // otherwise.
        long insertedRowId = 0L;
        try {
            insertedRowId = database.insert(table, null, values);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException e) {
        }

        return insertedRowId;
    }

    /*package*/
    static int dbUpdate(SQLiteDatabase database,
                        String table,
                        ContentValues values,
                        String whereClause,
                        String[] whereArgs) {

        // A caught exception leaves the count at 0, which callers cannot tell apart from an update
        // that matched no rows.
        int affectedRowCnt = 0;
        try {
            affectedRowCnt = database.update(table, values, whereClause, whereArgs);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException e) {
        }

        return affectedRowCnt;
    }

    /*package*/
    static int dbDelete(SQLiteDatabase database,
                        String table,
                        String whereClause,
                        String[] whereArgs) {

        // As with SQLiteDatabase.delete, a null whereClause removes every row in the table. A
        // caught exception returns 0, just like a delete that matched nothing.
        int deletedRowCount = 0;
        try {
            deletedRowCount = database.delete(table, whereClause, whereArgs);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException e) {
        }

        return deletedRowCount;
    }

    /*package*/
    static void dbExecSQL(SQLiteDatabase db, String sql) {
        // Every schema statement in DBHelper goes through here. Only IllegalStateException and
        // read-only errors are swallowed, so other SQLiteException cases, such as a duplicate
        // column, reach the caller. During onUpgrade, which SQLiteOpenHelper runs inside a
        // transaction, such an exception rolls the upgrade back.
        try {
            db.execSQL(sql);
        } catch (IllegalStateException | SQLiteReadOnlyDatabaseException e) {
        }
    }

    /**
     * When calling dbExecSQL(), we can use this method after it to get the affected row.
     *
     * @param db The underlying database.
     * @return The affected row count of the previous dbExecSQL().
     */

    /*package*/
    static int dbQueryChangesRowCount(SQLiteDatabase db) {
        // changes() reports the rows modified by the most recent INSERT, UPDATE or DELETE on this
        // connection. It must therefore run on the same SQLiteDatabase right after the write of
        // interest, with no other write in between. For example, an UPDATE that touched 3 rows
        // gives a one-row cursor whose changes_row_count is 3. The result is 0 when the query
        // throws IllegalStateException or returns no row.
        int affectedRowCount = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "SELECT changes() AS changes_row_count",
                    null /* selectionArgs */
            );

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                affectedRowCount = cursor.getInt(cursor.getColumnIndex("changes_row_count"));
            }

        } catch (IllegalStateException e) {
            // cursor remain null
        } finally {
            // Runs on every path, including the one where rawQuery threw and the cursor is still
            // null.
            IOUtils.closeSilently(cursor);
        }

        return affectedRowCount;
    }


    /**
     * The result uses unqualified thread_id for the alias, so it fits queries over
     * TABLE_STRING__MESSAGE_EXPAND_FOR_THREAD, where only message_thread_map has a thread_id
     * column.
     */
    static String getProjectionForMessage(String[] projection) {
        if (projection == null) {
            // With no projection, the query returns all message columns plus the thread id under
            // the alias thread_id_for_usage.
            return TABLE_NAME_MESSAGE + ".* , " + "thread_id AS thread_id_for_usage";
        }

        List<String> projectionList = new ArrayList<>();
        for (String item : projection) {
            // Each other name is qualified with the message table. For example, {"subject",
            // "thread_id_for_usage"} becomes "message.subject , thread_id AS thread_id_for_usage".
            // A null entry throws NullPointerException on this call.
            if (item.equals("thread_id_for_usage")) {
                projectionList.add("thread_id AS thread_id_for_usage");
            } else {
                projectionList.add(TABLE_NAME_MESSAGE + "." + item);
            }

        }
        // An empty array returns an empty string, since String.join has nothing to join.
        return String.join(" , ", projectionList);
    }
}
