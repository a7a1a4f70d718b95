/*
 * Builds and migrates the app's local SQLite database through Android's SQLiteOpenHelper. A new
 * file goes through onCreate, which creates every table at the current schema in one pass and then
 * asks MessageSqlUtil for indexes. An existing file goes through onUpgrade, which walks each
 * version number from the stored one up to DB_VERSION and runs that version's step in order. After
 * either path, onOpen turns on foreign-key enforcement for writable connections so the cascade
 * clauses in the table definitions take effect. Every statement goes through a private dbExecSQL
 * extension that hands it to SqlUtil, and column additions to existing tables are left to the
 * per-table SqlUtil helpers.
 */
package com.zalvono.dsmail.providers.common

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zalvono.dsmail.providers.attachment.AttachmentSqlUtil
import com.zalvono.dsmail.providers.calendar.CalendarSqlUtil
import com.zalvono.dsmail.providers.contact.ContactSqlUtil
import com.zalvono.dsmail.providers.label.LabelSqlUtil
import com.zalvono.dsmail.providers.mailbox.MailboxSqlUtil
import com.zalvono.dsmail.providers.message.MessageSqlUtil
import com.zalvono.dsmail.providers.sticker.StickerSqlUtil
import com.zalvono.dsmail.providers.thread.ThreadSqlUtil

import kotlin.math.max

/**
 * One helper per database file. The caller chooses the file name, no cursor factory is passed, and
 * DB_VERSION is the number the framework compares with the stored version to choose between
 * onCreate and onUpgrade.
 */
class DBHelper(context: Context, dbName: String) : SQLiteOpenHelper(context, dbName, null, DB_VERSION) {

    /**
     * Runs only for a file with no schema yet and never passes through the upgrade steps.
     * createTables therefore has to contain every table and column the upgrade chain would have
     * produced by DB_VERSION.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
        // On this path indexes come from MessageSqlUtil. Upgraded files get their message indexes
        // from steps 14 and 16 instead.
        createIndexes(db)
    }

    /**
     * Runs the steps in ascending order, one version at a time, so a later step can rely on tables
     * made by earlier ones; for example, step 32's ai_summary references thread. Steps that add
     * columns receive oldVersion and alter only tables that existed before this run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The range never starts below 5, so anything older is handled by the step-5 rebuild.
        // Using `until DB_VERSION + 1` makes DB_VERSION itself inclusive. Example: oldVersion 3
        // runs steps 5..32, oldVersion 20 runs 21..32, and oldVersion 32 gives an empty range.
        for (version in max(VERSION_MAILBOX_TABLE_CREATED, oldVersion + 1) until DB_VERSION + 1) {
            // The when has no else branch, so a version in the range with no case here is passed
            // over without any error. A new DB_VERSION needs its own case.
            when (version) {
                // The same constant serves as this case label and as the guard threshold in later
                // steps, so changing its value moves the rebuild step and those guards together.
                VERSION_MAILBOX_TABLE_CREATED -> upgradeToVersion5(db)
                6 -> upgradeToVersion6(db, oldVersion)
                VERSION_MAIL_CONTACT_TABLE_CREATED -> upgradeToVersion7(db)
                8 -> upgradeToVersion8(db)
                9 -> upgradeToVersion9(db, oldVersion)
                10 -> upgradeToVersion10(db, oldVersion)
                11 -> upgradeToVersion11(db, oldVersion)
                12 -> upgradeToVersion12(db)
                13 -> upgradeToVersion13(db, oldVersion)
                14 -> upgradeToVersion14(db)
                15 -> upgradeToVersion15(db, oldVersion)
                16 -> upgradeToVersion16(db)
                17 -> upgradeToVersion17(db, oldVersion)
                18 -> upgradeToVersion18(db)
                19 -> upgradeToVersion19(db, oldVersion)
                20 -> upgradeToVersion20(db, oldVersion)
                21 -> upgradeToVersion21(db, oldVersion)
                22 -> upgradeToVersion22(db, oldVersion)
                23 -> upgradeToVersion23(db, oldVersion)
                24 -> upgradeToVersion24(db, oldVersion)
                25 -> upgradeToVersion25(db, oldVersion)
                26 -> upgradeToVersion26(db, oldVersion)
                27 -> upgradeToVersion27(db, oldVersion)
                28 -> upgradeToVersion28(db)
                29 -> upgradeToVersion29(db, oldVersion)
                // The calendar tables first appear at this version, and step 31 compares
                // oldVersion against the same constant.
                VERSION_CALENDAR_TABLE_CREATED -> upgradeToVersion30(db)
                31 -> upgradeToVersion31(db, oldVersion)
                32 -> upgradeToVersion32(db, oldVersion)
            }
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            db.dbExecSQL("PRAGMA foreign_keys=ON")
            println("open database with pragma on from onOpen")
        } else {
            println("database is open as read only from onOpen")
        }
    }

    /**
     * Rebuild step for any file older than version 5. It drops the tables listed in dropTables,
     * losing their rows, and recreates the base tables from their current definitions. Those
     * definitions already hold the columns that later steps add, which is why the later steps skip
     * their ALTERs when oldVersion is below 5.
     */
    private fun upgradeToVersion5(db: SQLiteDatabase) {
        // drop the legacy tables and recreate the base schema
        dropTables(db)

        // Matches the mailbox definition in createTables column for column. Files below version 5
        // end up with this copy and new files with the other, so a change to one needs the same
        // change in the other and in an upgrade step.
        val sqlCreateMailboxTable =
                "CREATE TABLE IF NOT EXISTS mailbox(" + "_id integer PRIMARY KEY AUTOINCREMENT, server_id integer NOT NULL, path text NOT NULL, unread_count integer NOT NULL DEFAULT 0, is_subscribed boolean NOT NULL, is_own boolean NOT NULL, owner text NOT NULL, my_permission text NOT NULL, is_share boolean NOT NULL, UNIQUE(server_id) ON CONFLICT REPLACE )"
        db.dbExecSQL(sqlCreateMailboxTable)

        val sqlCreateLabelTable =
                "CREATE TABLE IF NOT EXISTS label(" + "server_id integer NOT NULL, name text NOT NULL UNIQUE, short_name text NOT NULL, path text NOT NULL UNIQUE, bg_color integer NOT NULL, fg_color integer NOT NULL, unread_count integer NOT NULL DEFAULT 0, PRIMARY KEY(server_id) ON CONFLICT REPLACE )"
        db.dbExecSQL(sqlCreateLabelTable)

        // Built with important and ai_summary_generated_time defaulting to 0. The thread ALTER
        // steps are guarded on oldVersion >= 5, so they leave this freshly built table alone.
        val sqlCreateThreadTable =
                "CREATE TABLE IF NOT EXISTS thread(" + "id integer NOT NULL, last_modified integer NOT NULL, is_mail_merge boolean NOT NULL DEFAULT 0, important boolean NOT NULL DEFAULT 0, ai_summary_generated_time integer NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE )"
        db.dbExecSQL(sqlCreateThreadTable)

        // Each message references both mailbox(server_id) and thread(id) with cascades, so once
        // foreign keys are on, deleting a mailbox or a thread deletes its messages. ON CONFLICT
        // REPLACE on server_id means inserting an existing id replaces the old row.
        val sqlCreateMessageTable =
                ("CREATE TABLE IF NOT EXISTS message(" + "server_id integer NOT NULL, rfc_message_id text NOT NULL, server_id_thread integer NOT NULL, server_id_mailbox integer NOT NULL, type integer  NOT NULL DEFAULT 0, compose_type text NOT NULL DEFAULT '', refer_to integer NOT NULL DEFAULT 0, is_refer_to_draft boolean NOT NULL DEFAULT 0, is_replied boolean NOT NULL DEFAULT 0, is_forwarded boolean NOT NULL DEFAULT 0, read boolean NOT NULL, star boolean NOT NULL, last_modified integer NOT NULL, " + "arrival_time integer NOT NULL, is_expired boolean NOT NULL DEFAULT 0, mail_merge_id integer NOT NULL DEFAULT 0, mail_merge_headers text, mail_merge_idx_email integer NOT NULL DEFAULT -1, subject text, from_addr text, recipients text, to_addr_list text, cc_addr_list text, bcc_addr_list text, rfc_reply_to_addr_list text DEFAULT NULL, body_preview text, body_plain text, " + "body_html text, block_quote text, truncated_body_plain text, truncated_body_html text, truncated_block_quote text, has_attachment boolean NOT NULL, local_attachment_folder_name text, " + "PRIMARY KEY (server_id) ON CONFLICT REPLACE, FOREIGN KEY(server_id_mailbox)REFERENCES mailbox(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)")
        db.dbExecSQL(sqlCreateMessageTable)

        // label_thread's composite key has no ON CONFLICT clause. Inserting the same label/thread
        // pair twice therefore fails under SQLite's default abort, instead of replacing the row as
        // most tables here do.
        val sqlCreateLabelThreadTable =
                "CREATE TABLE IF NOT EXISTS label_thread(" + "server_id_label integer NOT NULL, server_id_thread integer NOT NULL, " + "FOREIGN KEY(server_id_label)REFERENCES label(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(server_id_label,server_id_thread))"
        db.dbExecSQL(sqlCreateLabelThreadTable)

        // An attachment is keyed by server_id, part_id_info and server_id_message together, so one
        // server_id can appear under several parts or messages. Its rows cascade away with their
        // message.
        val sqlCreateAttachmentTable =
                ("CREATE TABLE IF NOT EXISTS attachment(" + "server_id integer NOT NULL, part_id_info text NOT NULL, name text NOT NULL, size integer NOT NULL, file_name text, " + "server_id_message integer NOT NULL, " + "PRIMARY KEY (server_id,part_id_info,server_id_message) ON CONFLICT REPLACE ," + "FOREIGN KEY(server_id_message)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)")
        db.dbExecSQL(sqlCreateAttachmentTable)

        // Sticker rows get 0 for default_height and default_width unless the insert supplies
        // values.
        val sqlCreateStickerTable =
                "CREATE TABLE IF NOT EXISTS sticker(id integer NOT NULL, category integer NOT NULL, name text NOT NULL, last_modified integer NOT NULL DEFAULT 0, default_height integer NOT NULL DEFAULT 0, default_width integer NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE)"
        db.dbExecSQL(sqlCreateStickerTable)
    }

    private fun upgradeToVersion6(db: SQLiteDatabase, oldVersion: Int) {
        // Only a message table that existed before this run gets the MessageSqlUtil ALTER. For an
        // older file, step 5 has just rebuilt message with truncated_body_plain,
        // truncated_body_html and truncated_block_quote. Example: oldVersion 4 skips it, and
        // oldVersion 5 runs it.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsForTruncated(db)
        }
    }

    private fun upgradeToVersion7(db: SQLiteDatabase) {
        // Runs on every upgrade that passes version 7. contact is dropped first, so its rows are
        // lost, while contact_group and contact_group_member are only created if they are missing.
        db.dbExecSQL("DROP TABLE IF EXISTS contact")
        val sqlCreateContactTable =
                ("CREATE TABLE IF NOT EXISTS contact(" + "id integer, name text, primary_mail text, email_list text, " + "source text, is_editable boolean, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreateContactTable)

        val sqlCreateContactGroupTable =
                ("CREATE TABLE IF NOT EXISTS contact_group(" + "server_id_group integer NOT NULL, name text NOT NULL UNIQUE, " + "bg_color integer NOT NULL, fg_color integer NOT NULL, source text NOT NULL, " + "PRIMARY KEY (server_id_group) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreateContactGroupTable)

        // A member row links contact_group to contact and cascades from both sides. Its composite
        // key with ON CONFLICT REPLACE turns re-adding a pair into a replace.
        val sqlCreateContactGroupMemberTable =
                ("CREATE TABLE IF NOT EXISTS contact_group_member(" + "server_id_group integer NOT NULL, server_id_contact integer NOT NULL, " + "FOREIGN KEY(server_id_group)REFERENCES contact_group(server_id_group) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_contact)REFERENCES contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY (server_id_group,server_id_contact) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreateContactGroupMemberTable)
    }

    private fun upgradeToVersion8(db: SQLiteDatabase) {
        // pgp_key and virtual_mailbox are created whatever oldVersion was. IF NOT EXISTS leaves an
        // existing table untouched, whatever columns it has.
        val sqlCreatePgpKeyTable =
                ("CREATE TABLE IF NOT EXISTS pgp_key(" + "_id integer NOT NULL, email text NOT NULL, name text NOT NULL, text text NOT NULL, key_id text NOT NULL, key_type integer NOT NULL," + "PRIMARY KEY (_id) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreatePgpKeyTable)

        val sqlCreateVirtualMailboxTable =
                ("CREATE TABLE IF NOT EXISTS virtual_mailbox(" + "virtual_id integer NOT NULL, real_id integer NOT NULL, name text NOT NULL, " + "PRIMARY KEY (virtual_id) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreateVirtualMailboxTable)
    }

    private fun upgradeToVersion9(db: SQLiteDatabase, oldVersion: Int) {
        // Guarded on 7, the version at which step 7 creates contact. If oldVersion is 6 or less,
        // step 7 in this same run has already created contact from its current definition.
        if (oldVersion >= VERSION_MAIL_CONTACT_TABLE_CREATED) {
            ContactSqlUtil.addFieldsForMailContactSource(db)
        }
    }

    private fun upgradeToVersion10(db: SQLiteDatabase, oldVersion: Int) {
        // This threshold is also 7 because step 7 creates contact_group together with contact.
        if (oldVersion >= VERSION_MAIL_CONTACT_GROUP_TABLE_CREATED) {
            ContactSqlUtil.addFieldsForMailContactGroupSource(db);
        }
    }

    private fun upgradeToVersion11(db: SQLiteDatabase, oldVersion: Int) {
        // Same pattern as step 6: only a message table that predates this run is altered, since a
        // step-5 rebuild already matches the current columns.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsIsReferToForMessage(db)
        }
    }

    private fun upgradeToVersion12(db: SQLiteDatabase) {
        // Creates the properties table, which holds one text value per name. An insert with an
        // existing name replaces the earlier row.
        val sqlCreateVirtualMailboxTable =
                ("CREATE TABLE IF NOT EXISTS properties(" + "name text NOT NULL, value text NOT NULL, " + "PRIMARY KEY (name) ON CONFLICT REPLACE)")
        db.dbExecSQL(sqlCreateVirtualMailboxTable)
    }

    private fun upgradeToVersion13(db: SQLiteDatabase, oldVersion: Int) {
        // The three helpers share one guard. Each alters a table (message, attachment, mailbox)
        // that step 5 would already have built in full for older files.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsFolderNameForMessage(db)
        }
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            AttachmentSqlUtil.addFieldsFileNameForAttachment(db)
        }
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MailboxSqlUtil.addFieldsOfShareForMailBox(db)
        }
    }

    private fun upgradeToVersion14(db: SQLiteDatabase) {
        // Runs for every oldVersion below 14, because message exists either from before or from
        // step 5 of this run. Dropping message in step 5 also drops any index on it, so the
        // rebuilt table gets this index here.
        db.dbExecSQL("CREATE INDEX index_on_message_table_by_thread_id ON message(server_id_thread)")
    }

    private fun upgradeToVersion15(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MailboxSqlUtil.addFieldsOwnerForMailbox(db)
        }
    }

    private fun upgradeToVersion16(db: SQLiteDatabase) {
        // Indexes message by server_id_mailbox, and is created on the same terms as the step-14
        // index.
        db.dbExecSQL("CREATE INDEX index_on_message_table_by_mailbox_id ON message(server_id_mailbox)")
    }

    private fun upgradeToVersion17(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            // Alters thread only when it predates this run.
            ThreadSqlUtil.addFieldsImportantForThread(db)
        }
    }

    private fun upgradeToVersion18(db: SQLiteDatabase) {
        // do nothing
    }

    private fun upgradeToVersion19(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsRecipientForMessage(db)
        }
    }

    private fun upgradeToVersion20(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            // Besides this guarded message ALTER, the step creates the three contact tables below
            // for every oldVersion under 20. They are separate from contact, contact_group and
            // contact_group_member.
            MessageSqlUtil.addFieldRfcReplyForMessage(db)
        }

        // contact
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact(" + "id integer NOT NULL, address_book_id integer NOT NULL, full_name text NOT NULL, " + "nick_name text, primary_mail text, email_list text, " + "is_starred boolean NOT NULL, is_editable boolean NOT NULL, is_with_avatar boolean NOT NULL, type integer NOT NULL, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)")

        // contact groups
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact_group(" + "id text NOT NULL, server_id integer NOT NULL, category integer NOT NULL, name text NOT NULL, type integer NOT NULL, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)")

        // contact_group members
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact_group_member(" + "group_id text NOT NULL, contact_id integer NOT NULL, category text NOT NULL, " + "FOREIGN KEY(group_id)REFERENCES syno_contact_group(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(contact_id)REFERENCES syno_contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY (group_id,contact_id) ON CONFLICT REPLACE)")
    }


    private fun upgradeToVersion21(db: SQLiteDatabase, oldVersion: Int) {
        // Applies only to a sticker table that predates this run. The step-5 sticker definition
        // already has default_height and default_width.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            StickerSqlUtil.addFieldsDefaultSizeForSticker(db)
        }
    }

    private fun upgradeToVersion22(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            LabelSqlUtil.addFieldsShortNameForLabel(db)
        }
    }

    private fun upgradeToVersion23(db: SQLiteDatabase, oldVersion: Int) {
        // Threshold 20 is the step that creates the contact tables above, so only a file already
        // at 20 or later before this run is altered. Example: oldVersion 19 runs step 20 and then
        // skips this, while oldVersion 21 runs this ALTER.
        if (oldVersion >= VERSION_CONTACT_TABLE_CREATED) {
            ContactSqlUtil.addFieldsStarAndAvatarForContact(db);
        }
    }

    private fun upgradeToVersion24(db: SQLiteDatabase, oldVersion: Int) {
        // message thread pair table
        createMessageThreadPairTable(db)
        // The map table is created and seeded above with no guard, so a file rebuilt in step 5 of
        // this run also gets it.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsRepliedAndForwardedForMessage(db)
        }
    }

    private fun upgradeToVersion25(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldMessageIsExpired(db);
        }
    }

    private fun upgradeToVersion26(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            MessageSqlUtil.addFieldsMailMergeForMessage(db)
        }
    }

    private fun upgradeToVersion27(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            ThreadSqlUtil.addFieldsIsMailMergeForThread(db)
        }
    }

    private fun upgradeToVersion28(db: SQLiteDatabase) {
        // filter_thread has a foreign key only on server_id_thread, not on id_filter. As with
        // label_thread, its composite key has no ON CONFLICT clause.
        val sqlCreateFilterThreadTable =
                "CREATE TABLE IF NOT EXISTS filter_thread(" + "id_filter integer NOT NULL, server_id_thread integer NOT NULL, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(id_filter,server_id_thread))"
        db.dbExecSQL(sqlCreateFilterThreadTable)
    }

    private fun upgradeToVersion29(db: SQLiteDatabase, oldVersion: Int) {
        // Both helpers run only when attachment and message predate this run. After a step-5
        // rebuild in this run, those tables are new and empty, so there is nothing to migrate or
        // clear.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            AttachmentSqlUtil.migrateAttachmentTableForSMIME(db)
            MessageSqlUtil.clearContentOfSMIMEMessage(db)
        }
    }

    private fun upgradeToVersion30(db: SQLiteDatabase) {
        // The four calendar tables form a chain: calendar, then calendar_event, then
        // calendar_date_time, then calendar_notify, each with cascading foreign keys. Once foreign
        // keys are on, deleting a calendar row removes its events, their date-time rows and their
        // notifications.
        val sqlCreateCalendarTable =
                "CREATE TABLE IF NOT EXISTS calendar(" +
                        "original_cal_id text NOT NULL, " +
                        "cal_id text NOT NULL, " +
                        "display_name text NOT NULL, " +
                        "color text NOT NULL, " +
                        "privilege text NOT NULL, " +
                        "is_notify_enabled boolean NOT NULL, " +
                        "is_hidden_in_list boolean NOT NULL, " +
                        "is_hidden_in_cal boolean NOT NULL, " +
                        "is_default boolean NOT NULL, " +
                        "PRIMARY KEY (original_cal_id) ON CONFLICT REPLACE)"
        db.dbExecSQL(sqlCreateCalendarTable)

        // calendar event
        val sqlCreateCalendarEventTable =
                "CREATE TABLE IF NOT EXISTS calendar_event(" +
                        "id integer NOT NULL, " +
                        "recurrence_id text NOT NULL, " +
                        "ical_uid text NOT NULL, " +
                        "original_cal_id text NOT NULL, " +
                        "dav_etag text NOT NULL, " +
                        "summary text NOT NULL, " +
                        "is_repeat_event boolean NOT NULL, " +
                        "repeat_setting text NOT NULL, " +
                        "color text NOT NULL, " +
                        "description text NOT NULL, " +
                        "participants text NOT NULL, " +
                        "location text NOT NULL, " +
                        "attachments text NOT NULL, " +
                        "is_visible boolean NOT NULL, " +
                        "from_syno_app_url text NOT NULL, " +
                        "invite_status text NOT NULL, " +
                        "owner_name text NOT NULL, " +
                        "main_epoch_start integer NOT NULL, " +
                        "main_epoch_end integer NOT NULL, " +
                        "is_all_day boolean NOT NULL, " +
                        "timezone text NOT NULL, " +
                        "notify_setting text NOT NULL, " +
                        "evt_ical text NOT NULL, " +
                        "FOREIGN KEY(original_cal_id)REFERENCES calendar(original_cal_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (id,recurrence_id) ON CONFLICT REPLACE)"
        // Events are keyed by id plus recurrence_id, so one id can have several rows, one per
        // recurrence_id. Re-inserting the same pair overwrites the old row because of ON CONFLICT
        // REPLACE.
        db.dbExecSQL(sqlCreateCalendarEventTable)

        // calendar date time
        val sqlCreateCalendarDateTimeTable =
                "CREATE TABLE IF NOT EXISTS calendar_date_time(" +
                        "identify_key text NOT NULL, " +
                        "evt_id integer NOT NULL, " +
                        "recurrence_id text NOT NULL, " +
                        "epoch_start integer NOT NULL, " +
                        "epoch_end integer NOT NULL, " +
                        "repeat_index integer NOT NULL, " +
                        "FOREIGN KEY(evt_id,recurrence_id)REFERENCES calendar_event(id,recurrence_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (identify_key) ON CONFLICT REPLACE)"
        // A date-time row points at its event through the two-column pair (evt_id, recurrence_id),
        // which matches calendar_event's primary key. The row itself is keyed by identify_key
        // alone.
        db.dbExecSQL(sqlCreateCalendarDateTimeTable)

        // calendar notify
        val sqlCreateCalendarNotifyTable =
                "CREATE TABLE IF NOT EXISTS calendar_notify(" +
                        "event_identify_key text NOT NULL, " +
                        "notify_timestamp integer NOT NULL, " +
                        "notify_type text NOT NULL, " +
                        "FOREIGN KEY(event_identify_key)REFERENCES calendar_date_time(identify_key) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (event_identify_key,notify_timestamp,notify_type) ON CONFLICT REPLACE)"
        // A notify row is unique per identify key, timestamp and type, and goes away with its
        // date-time row once foreign keys are on.
        db.dbExecSQL(sqlCreateCalendarNotifyTable)
    }

    private fun upgradeToVersion31(db: SQLiteDatabase, oldVersion: Int) {
        // evt_ical is cleared through CalendarSqlUtil only in calendar tables that existed before
        // this run; if step 30 created them now, they hold no rows. Example: oldVersion 29 skips
        // it, and oldVersion 30 runs it.
        if (oldVersion >= VERSION_CALENDAR_TABLE_CREATED) {
            CalendarSqlUtil.clearColumnEvtIcal(db)
        }
    }

    private fun upgradeToVersion32(db: SQLiteDatabase, oldVersion: Int) {
        // ai_summary holds at most one row per thread, because thread_id is the primary key with
        // replace-on-conflict. Its rows cascade away with their thread.
        val sqlCreateAISummaryTable =
            "CREATE TABLE IF NOT EXISTS ai_summary(" +
                    "thread_id integer NOT NULL, content text NOT NULL, de_identified boolean NOT NULL, generated_time integer NOT NULL, summary_mode integer NOT NULL, request_ids text NOT NULL, " +
                    "FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                    "PRIMARY KEY (thread_id) ON CONFLICT REPLACE)"
        db.dbExecSQL(sqlCreateAISummaryTable)

        // thread gets the ALTER only when it predates this run. The step-5 thread definition
        // already has ai_summary_generated_time.
        if (oldVersion >= VERSION_MAILBOX_TABLE_CREATED) {
            ThreadSqlUtil.addFieldsAISummaryGeneratedTimeForThread(db)
        }
    }

    /**
     * Builds the whole current schema for onCreate in one pass. SQLite accepts a REFERENCES clause
     * naming a table not yet created, so the order here is free. Each definition still has to
     * match what the upgrade chain leaves behind, including message_thread_map, which is created
     * here empty rather than seeded as in step 24.
     */
    private fun createTables(db: SQLiteDatabase) {
        // msgBox
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS mailbox(" + "_id integer PRIMARY KEY AUTOINCREMENT, server_id integer NOT NULL, path text NOT NULL, unread_count integer NOT NULL DEFAULT 0, is_subscribed boolean NOT NULL, is_own boolean NOT NULL, owner text NOT NULL, my_permission text NOT NULL, is_share boolean NOT NULL, UNIQUE(server_id) ON CONFLICT REPLACE )")

        // label
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS label(" + "server_id integer NOT NULL, name text NOT NULL UNIQUE, short_name text NOT NULL, path text NOT NULL UNIQUE, bg_color integer NOT NULL, fg_color integer NOT NULL, unread_count integer NOT NULL DEFAULT 0, PRIMARY KEY(server_id) ON CONFLICT REPLACE )")

        // thread
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS thread(" + "id integer NOT NULL, last_modified integer NOT NULL, is_mail_merge boolean NOT NULL DEFAULT 0, important boolean NOT NULL DEFAULT 0, ai_summary_generated_time integer NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE )")

        // message
        db.dbExecSQL(
                ("CREATE TABLE IF NOT EXISTS message(" + "server_id integer NOT NULL, rfc_message_id text NOT NULL, server_id_thread integer NOT NULL, server_id_mailbox integer NOT NULL, type integer  NOT NULL DEFAULT 0, compose_type text NOT NULL DEFAULT '', refer_to integer NOT NULL DEFAULT 0, is_refer_to_draft boolean NOT NULL DEFAULT 0, is_replied boolean NOT NULL DEFAULT 0, is_forwarded boolean NOT NULL DEFAULT 0, read boolean NOT NULL, star boolean NOT NULL, last_modified integer NOT NULL, arrival_time integer NOT NULL, is_expired boolean NOT NULL DEFAULT 0, mail_merge_id integer NOT NULL DEFAULT 0, " + "mail_merge_headers text, mail_merge_idx_email integer NOT NULL DEFAULT -1, " + "subject text, from_addr text, " + "recipients text, to_addr_list text, cc_addr_list text, bcc_addr_list text, rfc_reply_to_addr_list text DEFAULT NULL, body_preview text, body_plain text, body_html text, " + "block_quote text, truncated_body_plain text, truncated_body_html text, " + "truncated_block_quote text, has_attachment boolean NOT NULL, local_attachment_folder_name text, " + "PRIMARY KEY (server_id) ON CONFLICT REPLACE, FOREIGN KEY(server_id_mailbox)REFERENCES mailbox(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)"))

        // label - thread
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS label_thread(" + "server_id_label integer NOT NULL, server_id_thread integer NOT NULL, " + "FOREIGN KEY(server_id_label)REFERENCES label(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(server_id_label,server_id_thread))")

        // message - thread
        db.dbExecSQL(
                (("CREATE TABLE IF NOT EXISTS message_thread_map(" + "thread_id integer NOT NULL, message_id integer NOT NULL, is_for_draft boolean NOT NULL, " + "FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(message_id)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(thread_id,message_id,is_for_draft))")))

        // attachment
        db.dbExecSQL(
                ("CREATE TABLE IF NOT EXISTS attachment(" + "server_id integer NOT NULL, part_id_info text NOT NULL, name text NOT NULL, size integer NOT NULL, file_name text, " + "server_id_message integer NOT NULL, " + "PRIMARY KEY (server_id,part_id_info,server_id_message) ON CONFLICT REPLACE ,FOREIGN KEY(server_id_message)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)"))

        // sticker
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS sticker(id integer NOT NULL, category integer NOT NULL, name text NOT NULL, last_modified integer NOT NULL DEFAULT 0, default_height integer NOT NULL DEFAULT 0, default_width integer NOT NULL DEFAULT 0, PRIMARY KEY (id) ON CONFLICT REPLACE)")

        // pgp key
        db.dbExecSQL("CREATE TABLE IF NOT EXISTS pgp_key(" + "_id integer NOT NULL, email text NOT NULL, name text NOT NULL, text text NOT NULL, key_id text NOT NULL, key_type integer NOT NULL," + "PRIMARY KEY (_id) ON CONFLICT REPLACE)")

        //virtual mailbox
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS virtual_mailbox(" + "virtual_id integer NOT NULL, real_id integer NOT NULL, " + "name text NOT NULL, " + "PRIMARY KEY (virtual_id) ON CONFLICT REPLACE)")

        //properties
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS properties(" + "name text NOT NULL, value text NOT NULL, " + "PRIMARY KEY (name) ON CONFLICT REPLACE)")

        // filter - thread
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS filter_thread(" + "id_filter integer NOT NULL, server_id_thread integer NOT NULL, " + "FOREIGN KEY(server_id_thread)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(id_filter,server_id_thread))")

        // calendar
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS calendar(" +
                        "original_cal_id text NOT NULL, " +
                        "cal_id text NOT NULL, " +
                        "display_name text NOT NULL, " +
                        "color text NOT NULL, " +
                        "privilege text NOT NULL, " +
                        "is_notify_enabled boolean NOT NULL, " +
                        "is_hidden_in_list boolean NOT NULL, " +
                        "is_hidden_in_cal boolean NOT NULL, " +
                        "is_default boolean NOT NULL, " +
                        "PRIMARY KEY (original_cal_id) ON CONFLICT REPLACE)")

        // calendar event
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS calendar_event(" +
                        "id integer NOT NULL, " +
                        "recurrence_id text NOT NULL, " +
                        "ical_uid text NOT NULL, " +
                        "original_cal_id text NOT NULL, " +
                        "dav_etag text NOT NULL, " +
                        "summary text NOT NULL, " +
                        "is_repeat_event boolean NOT NULL, " +
                        "repeat_setting text NOT NULL, " +
                        "color text NOT NULL, " +
                        "description text NOT NULL, " +
                        "participants text NOT NULL, " +
                        "location text NOT NULL, " +
                        "attachments text NOT NULL, " +
                        "is_visible boolean NOT NULL, " +
                        "from_syno_app_url text NOT NULL, " +
                        "invite_status text NOT NULL, " +
                        "owner_name text NOT NULL, " +
                        "main_epoch_start integer NOT NULL, " +
                        "main_epoch_end integer NOT NULL, " +
                        "is_all_day boolean NOT NULL, " +
                        "timezone text NOT NULL, " +
                        "notify_setting text NOT NULL, " +
                        "evt_ical text NOT NULL, " +
                        "FOREIGN KEY(original_cal_id)REFERENCES calendar(original_cal_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (id,recurrence_id) ON CONFLICT REPLACE)")

        // calendar date time
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS calendar_date_time(" +
                        "identify_key text NOT NULL, " +
                        "evt_id integer NOT NULL, " +
                        "recurrence_id text NOT NULL, " +
                        "epoch_start integer NOT NULL, " +
                        "epoch_end integer NOT NULL, " +
                        "repeat_index integer NOT NULL, " +
                        "FOREIGN KEY(evt_id,recurrence_id)REFERENCES calendar_event(id,recurrence_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (identify_key) ON CONFLICT REPLACE)")

        // calendar notify
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS calendar_notify(" +
                        "event_identify_key text NOT NULL, " +
                        "notify_timestamp integer NOT NULL, " +
                        "notify_type text NOT NULL, " +
                        "FOREIGN KEY(event_identify_key)REFERENCES calendar_date_time(identify_key) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                        "PRIMARY KEY (event_identify_key,notify_timestamp,notify_type) ON CONFLICT REPLACE)")

        // contact group
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact_group(" + "id text NOT NULL, server_id integer NOT NULL, category integer NOT NULL, name text NOT NULL, type integer NOT NULL, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)")

        // contact
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact(" + "id integer NOT NULL, address_book_id integer NOT NULL, full_name text NOT NULL, " + "nick_name text, primary_mail text, email_list text, " + "is_starred boolean NOT NULL, is_editable boolean NOT NULL, is_with_avatar boolean NOT NULL, type integer NOT NULL, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)")

        // contact group member
        db.dbExecSQL(
                "CREATE TABLE IF NOT EXISTS syno_contact_group_member(" + "group_id text NOT NULL, contact_id integer NOT NULL, category text NOT NULL, " + "FOREIGN KEY(group_id)REFERENCES syno_contact_group(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(contact_id)REFERENCES syno_contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY (group_id,contact_id) ON CONFLICT REPLACE)")

        // contact group
        db.dbExecSQL(
                ("CREATE TABLE IF NOT EXISTS contact_group(" + "server_id_group integer NOT NULL, name text NOT NULL UNIQUE, " + "bg_color integer NOT NULL, fg_color integer NOT NULL, source text NOT NULL, " + "PRIMARY KEY (server_id_group) ON CONFLICT REPLACE)"))

        // contact
        db.dbExecSQL(
                ("CREATE TABLE IF NOT EXISTS contact(" + "id integer, name text, primary_mail text, email_list text, " + "source text, is_editable boolean, " + "PRIMARY KEY (id) ON CONFLICT REPLACE)"))

        // contact group member
        db.dbExecSQL(
                ("CREATE TABLE IF NOT EXISTS contact_group_member(" + "server_id_group integer NOT NULL, server_id_contact integer NOT NULL, " + "FOREIGN KEY(server_id_group)REFERENCES contact_group(server_id_group) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(server_id_contact)REFERENCES contact(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY (server_id_group,server_id_contact) ON CONFLICT REPLACE)"))

        // ai summary
        db.dbExecSQL(
            "CREATE TABLE IF NOT EXISTS ai_summary(" +
                    "thread_id integer NOT NULL, content text NOT NULL, de_identified boolean NOT NULL, generated_time integer NOT NULL, summary_mode integer NOT NULL, request_ids text NOT NULL, " +
                    "FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
                    "PRIMARY KEY (thread_id) ON CONFLICT REPLACE)")
    }

    /**
     * Used only by the step-5 rebuild. Only these eight tables are dropped; pgp_key,
     * virtual_mailbox and the other later tables are left as they are.
     */
    private fun dropTables(db: SQLiteDatabase) {
        db.dbExecSQL("DROP TABLE IF EXISTS mailbox")
        db.dbExecSQL("DROP TABLE IF EXISTS label")
        db.dbExecSQL("DROP TABLE IF EXISTS label_thread")
        db.dbExecSQL("DROP TABLE IF EXISTS thread")
        db.dbExecSQL("DROP TABLE IF EXISTS message")
        db.dbExecSQL("DROP TABLE IF EXISTS attachment")
        db.dbExecSQL("DROP TABLE IF EXISTS contact")
        db.dbExecSQL("DROP TABLE IF EXISTS sticker")
    }

    private fun createIndexes(db: SQLiteDatabase) {
        MessageSqlUtil.createIndexes(db)
    }

    /**
     * Creates message_thread_map and then runs the two insert statements that ThreadSqlUtil
     * builds, one with false and one with true. On the upgrade path the table is filled in the
     * same step instead of starting empty as it does under onCreate.
     */
    private fun createMessageThreadPairTable(db: SQLiteDatabase) {
        db.dbExecSQL(
                (("CREATE TABLE IF NOT EXISTS message_thread_map(" + "thread_id integer NOT NULL, message_id integer NOT NULL, is_for_draft boolean NOT NULL, " + "FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "FOREIGN KEY(message_id)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " + "PRIMARY KEY(thread_id,message_id,is_for_draft))")))

        // init pair table
        db.dbExecSQL(ThreadSqlUtil.getMessageThreadMapInsertString(false))
        db.dbExecSQL(ThreadSqlUtil.getMessageThreadMapInsertString(true))
    }

    /**
     * DB_VERSION is both the framework's target version and the inclusive upper end of the
     * onUpgrade loop. Raising it needs a matching when case and matching definitions in
     * createTables.
     */
    companion object {
        // DB
        private const val DB_VERSION = 32 // Change version if database structure is changed

        // table created version
        private const val VERSION_MAILBOX_TABLE_CREATED = 5
        /**
         * First version whose step creates contact; step 9 uses it as its guard.
         */
        private const val VERSION_MAIL_CONTACT_TABLE_CREATED = 7
        /**
         * Version whose step creates the separate contact tables; step 23 uses it as its guard.
         */
        private const val VERSION_CONTACT_TABLE_CREATED = 20
        /**
         * Shares the value 7 with the contact constant because step 7 creates contact_group
         * alongside contact; step 10 uses it as its guard.
         */
        private const val VERSION_MAIL_CONTACT_GROUP_TABLE_CREATED = 7
        private const val VERSION_LABEL_TABLE_CREATED = 5
        private const val VERSION_THREAD_TABLE_CREATED = 5
        private const val VERSION_MESSAGE_TABLE_CREATED = 5
        private const val VERSION_ATTACHMENT_TABLE_CREATED = 5
        private const val VERSION_STICKER_TABLE_CREATED = 5
        /**
         * Also the when label for step 30.
         */
        private const val VERSION_CALENDAR_TABLE_CREATED = 30
    }

}

/**
 * File-private extension so calls read as db.dbExecSQL. It passes each statement of this class to
 * SqlUtil.dbExecSQL, so every schema step goes through that single helper.
 */
private fun SQLiteDatabase.dbExecSQL(sql: String) = SqlUtil.dbExecSQL(this, sql)
