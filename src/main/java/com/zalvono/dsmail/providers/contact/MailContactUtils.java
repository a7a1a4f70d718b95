/*
 * Keeps the local contact, contact-group and group-membership tables in step with contact data
 * handed in by the caller, using the app's content provider. updateContactInfo reads what is
 * stored now, compares the stored ids with the incoming ones, and turns the differences into
 * delete, insert and update operations that run as one batch. replaceContactInfo instead empties
 * the contact and group tables and bulk-inserts everything again. The query methods read rows back
 * into model objects through the cursor converters, and the ContentValues converters write the
 * same column names, so a row written here can be read back by the matching converter.
 */
package com.zalvono.dsmail.providers.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.contact.data.MailContact;
import com.zalvono.dsmail.model.contact.data.MailContactGroup;
import com.zalvono.dsmail.model.contact.data.MailContactGroupMember;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.providers.common.CommonDbUtil;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MailContactUtils {

    private static final String LOG_TAG = "MailContactUtils";
    /**
     * Joins a contact's addresses into the single email_list column; convertCursorToContact splits
     * that text back into a list with EmailAddress.toMailList.
     */
    private static final String SEPARATOR_ADDR_LIST = ", ";

    /**
     * Declared synchronized on the class, as replaceContactInfo is, so a diff-and-apply pass and a
     * full replace never run at the same time; without this, two passes could compute their diffs
     * from the same old snapshot. The contact and group operations and the removal of old
     * memberships go into one batch; new memberships are bulk-inserted only after that batch has
     * been applied.
     */
    public static synchronized void updateContactInfo(Context context, Collection<MailContact> contactList, Collection<MailContactGroup> contactGroupList, Collection<Integer> deletedIdList) {
        // Stored contact ids, read from the provider before any change is made; each diff below
        // compares against this snapshot.
        Collection<Integer> oldContactIdList = Collections2.transform(queryContactList(context), new Function<MailContact, Integer>() {
            @Override
            public Integer apply(MailContact mailContact) {
                return mailContact.getContactId();
            }
        });
        // A lazy Guava view over contactList, so each contains() call below walks the incoming
        // contacts again and maps them through getContactId.
        Collection<Integer> newContactIdList = Collections2.transform(contactList, new Function<MailContact, Integer>() {
            @Override
            public Integer apply(MailContact mailContact) {
                return mailContact.getContactId();
            }
        });
        // Every operation is collected here and handed to CommonDbUtil.applyOperations in a single
        // call.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // Update contact
        operationList.addAll(convertToDeleteContactOperation(oldContactIdList, deletedIdList));
        // Example: stored ids {1, 2, 3} and incoming ids {2, 3, 4} give one insert for 4 here and
        // updates for 2 and 3 on the next line.
        operationList.addAll(convertToInsertContactOperation(oldContactIdList, contactList));
        operationList.addAll(convertToUpdateContactOperation(oldContactIdList, contactList));

        // Update contact group
        List<MailContactGroup> oldContactGroupList = queryContactGroupList(context);
        // Groups are compared by getId against the stored server_id_group values; stored groups
        // missing from the incoming list are deleted.
        operationList.addAll(convertToDeleteContactGroupOperation(oldContactGroupList, contactGroupList));
        operationList.addAll(convertToInsertContactGroupOperation(oldContactGroupList, contactGroupList));
        operationList.addAll(convertToUpdateContactGroupOperation(oldContactGroupList, contactGroupList));

        // Delete old contact group member
        List<MailContactGroupMember> oldContactGroupMemberList = queryContactGroupMemberList(context);
        // Keeps every stored membership whose contact appears in the incoming list. Those links
        // are removed and then rebuilt from each contact's current group list, so a contact that
        // left a group loses its link.
        Collection<MailContactGroupMember> deleteContactGroupMemberList = Collections2.filter(
                oldContactGroupMemberList,
                contactGroupMember -> newContactIdList.contains(contactGroupMember.getContactId())
        );
        // The new memberships are inserted after the batch has run; if they were added before it,
        // the delete operations collected here would remove them again.
        operationList.addAll(convertToDeleteContactGroupMemberOperation(deleteContactGroupMemberList));

        // Apply all ContentProviderOperation
        CommonDbUtil.applyOperations(context, operationList);

        // Insert new contact group member
        insertContactGroupMemberList(context, convertContactToContactGroupMembers(contactList));
    }

    /**
     * Starts from the stored ids and takes out every id found in the second argument, then builds
     * one delete operation for each id that is left, addressed through
     * MailContactColumns.getContentUri. An empty stored list gives no operations.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactOperation(Collection<Integer> oldContactIdList, Collection<Integer> deleteContactIdList) {
        Collection<Integer> toBeDeletedContactIdList = new ArrayList<>(oldContactIdList);
        toBeDeletedContactIdList.removeAll(deleteContactIdList);

        return Collections2.transform(toBeDeletedContactIdList, new Function<Integer, ContentProviderOperation>() {
            @Override
            public ContentProviderOperation apply(Integer contactId) {
                Uri uri = MailContactColumns.getContentUri(contactId);
                return ContentProviderOperation.newDelete(uri).build();
            }
        });
    }

    /**
     * Yields an insert for each incoming contact whose id is not stored yet; the operations go to
     * the table URI, not to a per-id URI.
     */
    private static Collection<ContentProviderOperation> convertToInsertContactOperation(Collection<Integer> oldContactIdList, Collection<MailContact> contactList) {
        Collection<Integer> contactIdList = Collections2.transform(contactList, new Function<MailContact, Integer>() {
            @Override
            public Integer apply(MailContact mailContact) {
                return mailContact.getContactId();
            }
        });
        Collection<Integer> toBeInsertContactIdList = new ArrayList<>(contactIdList);
        toBeInsertContactIdList.removeAll(oldContactIdList);

        // Filters the original MailContact objects, not the ids, so the full contact is available
        // to convertContactToContentValues.
        Collection<MailContact> toBeInsertContactList = Collections2.filter(contactList, mailContact -> toBeInsertContactIdList.contains(mailContact.getContactId()));

        return Collections2.transform(toBeInsertContactList, mailContact -> {
            ContentValues cv = convertContactToContentValues(mailContact);
            return ContentProviderOperation.newInsert(MailContactColumns.CONTENT_URI).withValues(cv).build();
        });
    }

    /**
     * retainAll keeps only the incoming ids that are already stored, so this set never overlaps
     * with the inserts above. Each matching contact is written back in full to its per-id URI.
     */
    private static Collection<ContentProviderOperation> convertToUpdateContactOperation(Collection<Integer> oldContactIdList, Collection<MailContact> contactList) {
        Collection<Integer> contactIdList = Collections2.transform(contactList, new Function<MailContact, Integer>() {
            @Override
            public Integer apply(MailContact mailContact) {
                return mailContact.getContactId();
            }
        });
        Collection<Integer> toBeUpdateContactIdList = new ArrayList<>(contactIdList);
        toBeUpdateContactIdList.retainAll(oldContactIdList);

        Collection<MailContact> toBeUpdateContactList = Collections2.filter(contactList, mailContact -> toBeUpdateContactIdList.contains(mailContact.getContactId()));

        return Collections2.transform(toBeUpdateContactList, mailContact -> {
            ContentValues cv = convertContactToContentValues(mailContact);
            Uri uri = MailContactColumns.getContentUri(mailContact.getContactId());
            return ContentProviderOperation.newUpdate(uri).withValues(cv).build();
        });
    }

    /**
     * Yields a delete for each stored group id that is absent from the incoming groups. Example:
     * stored {10, 11} and incoming {11, 12} delete 10.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactGroupOperation(Collection<MailContactGroup> oldContactGroupList, Collection<MailContactGroup> deleteContactGroupList) {
        Collection<Integer> oldContactIdList = Collections2.transform(oldContactGroupList, MailContactGroup::getId);
        Collection<Integer> deleteContactIdList = Collections2.transform(deleteContactGroupList, MailContactGroup::getId);
        Collection<Integer> toBeDeletedContactIdList = new ArrayList<>(oldContactIdList);
        toBeDeletedContactIdList.removeAll(deleteContactIdList);

        return Collections2.transform(toBeDeletedContactIdList, contactGroupId -> {
            Uri uri = MailContactGroupColumns.getContentUri(contactGroupId);
            return ContentProviderOperation.newDelete(uri).build();
        });
    }

    /**
     * With the same example, stored {10, 11} and incoming {11, 12}, only group 12 is inserted.
     */
    private static Collection<ContentProviderOperation> convertToInsertContactGroupOperation(Collection<MailContactGroup> oldContactGroupList, Collection<MailContactGroup> contactGroupList) {
        Collection<Integer> oldContactIdList = Collections2.transform(oldContactGroupList, MailContactGroup::getId);
        Collection<Integer> contactIdList = Collections2.transform(contactGroupList, MailContactGroup::getId);
        Collection<Integer> toBeInsertContactIdList = new ArrayList<>(contactIdList);
        toBeInsertContactIdList.removeAll(oldContactIdList);

        Collection<MailContactGroup> toBeInsertContactList = Collections2.filter(contactGroupList, mailContact -> toBeInsertContactIdList.contains(mailContact.getId()));

        return Collections2.transform(toBeInsertContactList, mailContact -> {
            ContentValues cv = convertContactGroupToContentValues(mailContact);
            return ContentProviderOperation.newInsert(MailContactGroupColumns.CONTENT_URI).withValues(cv).build();
        });
    }

    /**
     * In that example, group 11 is the only one updated, with every column from
     * convertContactGroupToContentValues.
     */
    private static Collection<ContentProviderOperation> convertToUpdateContactGroupOperation(Collection<MailContactGroup> oldContactGroupList, Collection<MailContactGroup> contactGroupList) {
        Collection<Integer> oldContactIdList = Collections2.transform(oldContactGroupList, MailContactGroup::getId);
        Collection<Integer> contactIdList = Collections2.transform(contactGroupList, MailContactGroup::getId);
        Collection<Integer> toBeUpdateContactIdList = new ArrayList<>(contactIdList);
        toBeUpdateContactIdList.retainAll(oldContactIdList);

        Collection<MailContactGroup> toBeUpdateContactList = Collections2.filter(contactGroupList, mailContact -> toBeUpdateContactIdList.contains(mailContact.getId()));

        return Collections2.transform(toBeUpdateContactList, mailContact -> {
            ContentValues cv = convertContactGroupToContentValues(mailContact);
            Uri uri = MailContactGroupColumns.getContentUri(mailContact.getId());
            return ContentProviderOperation.newUpdate(uri).withValues(cv).build();
        });
    }

    /**
     * Each membership row is addressed by its group id and contact id together, so one delete
     * removes just that single link.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactGroupMemberOperation(Collection<MailContactGroupMember> mailContactGroupMemberList) {
        return Collections2.transform(mailContactGroupMemberList, new Function<MailContactGroupMember, ContentProviderOperation>() {
            @Override
            public ContentProviderOperation apply(MailContactGroupMember mailContactGroupMember) {
                Uri uri = MailContactGroupMemberColumns.getContentUri(mailContactGroupMember.getContactGroupId(), mailContactGroupMember.getContactId());
                return ContentProviderOperation.newDelete(uri).build();
            }
        });
    }

    /**
     * Full reload. The contact and group tables are emptied through the provider before the bulk
     * inserts; the membership table is not cleared by this method, and the new memberships are
     * added on top of what is already there.
     */
    public static synchronized void replaceContactInfo(Context context, Collection<MailContact> contactList, Collection<MailContactGroup> contactGroupList) {
        clearContactTable(context);
        clearContactGroupTable(context);

        insertContactList(context, contactList);
        insertContactGroupList(context, contactGroupList);
        insertContactGroupMemberList(context, convertContactToContactGroupMembers(contactList));
    }

    /**
     * Flattens each contact's group id list into one membership per group. A contact in groups {5,
     * 7} yields two entries, and a contact with no groups yields none.
     */
    private static Collection<MailContactGroupMember> convertContactToContactGroupMembers(Collection<MailContact> contactList) {
        Collection<MailContactGroupMember> mailContactGroupMemberList = new ArrayList<>();
        for (MailContact mailContact : contactList) {
            mailContactGroupMemberList.addAll(Collections2.transform(mailContact.getGroupList(), contactGroupId -> new MailContactGroupMember(contactGroupId, mailContact)));
        }
        return mailContactGroupMemberList;
    }

    /**
     * A null selection deletes every row behind the contact table URI; the returned row count is
     * only logged.
     */
    private static void clearContactTable(Context context) {
        Log.i(LOG_TAG, "clearContactTable");
        ContentResolver cr = context.getContentResolver();
        int rowsAffected = cr.delete(MailContactColumns.CONTENT_URI, null, null);
        Log.i(LOG_TAG, String.format(Locale.ENGLISH, "clearContactTable: %d row(s) are deleted", rowsAffected));
    }

    /**
     * Same as clearContactTable, applied to the group table.
     */
    private static void clearContactGroupTable(Context context) {
        Log.i(LOG_TAG, "clearContactGroupTable");
        ContentResolver cr = context.getContentResolver();
        int rowsAffected = cr.delete(MailContactGroupColumns.CONTENT_URI, null, null);
        Log.i(LOG_TAG, String.format(Locale.ENGLISH, "clearContactGroupTable: %d row(s) are deleted", rowsAffected));
    }

    /**
     * Converts every contact and sends them in one bulkInsert call; an empty collection becomes an
     * empty array. The count the provider returns is only logged.
     */
    private static void insertContactList(Context context, Collection<MailContact> contactList) {
        ContentResolver cr = context.getContentResolver();
        Collection<ContentValues> cvCollection = Collections2.transform(contactList, MailContactUtils::convertContactToContentValues);
        int rowsInserted = cr.bulkInsert(MailContactColumns.CONTENT_URI, cvCollection.toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactList(): " + rowsInserted);
    }

    /**
     * Bulk-inserts every group in one call, built with convertContactGroupToContentValues.
     */
    private static void insertContactGroupList(Context context, Collection<MailContactGroup> contactGroupList) {
        ContentResolver cr = context.getContentResolver();
        Collection<ContentValues> cvCollection = Collections2.transform(contactGroupList, MailContactUtils::convertContactGroupToContentValues);
        int rowsInserted = cr.bulkInsert(MailContactGroupColumns.CONTENT_URI, cvCollection.toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactGroupList(): " + rowsInserted);
    }

    /**
     * Bulk-inserts membership rows built from their group and contact ids. updateContactInfo and
     * replaceContactInfo both call this only after the contact and group writes have been made.
     */
    private static void insertContactGroupMemberList(Context context, Collection<MailContactGroupMember> contactGroupMemberList) {
        ContentResolver cr = context.getContentResolver();
        Collection<ContentValues> cvCollection = Collections2.transform(contactGroupMemberList, MailContactUtils::convertContactGroupMemberToContentValues);
        int rowsInserted = cr.bulkInsert(MailContactGroupMemberColumns.CONTENT_URI, cvCollection.toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactGroupMemberList(): " + rowsInserted);
    }

    /**
     * Reads every row of the contact table. A null cursor yields an empty list. An empty cursor
     * also yields an empty list, because moveToFirst leaves it after the last row and the loop
     * never runs. An IllegalStateException ends the read, and the contacts collected up to that
     * point are returned.
     */
    public static Collection<MailContact> queryContactList(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MailContactColumns.CONTENT_URI;

        Collection<MailContact> contactList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MailContact contact = convertCursorToContact(cursor);
                    if (contact != null) {
                        contactList.add(contact);
                    } else {
                        LogUtil.e(LOG_TAG, "queryContactList: contact is null and don't add to contactList");
                    }

                    cursor.moveToNext();
                }
            } else {
                LogUtil.e(LOG_TAG, "queryContactList: cursor is null");
            }
        } catch (IllegalStateException ignored) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return contactList;
    }

    /**
     * Same read loop as queryContactList, over the group table.
     */
    public static List<MailContactGroup> queryContactGroupList(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MailContactGroupColumns.CONTENT_URI;
        List<MailContactGroup> contactGroupList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MailContactGroup contactGroup = convertCursorToContactGroup(cursor);
                    if (contactGroup != null) {
                        contactGroupList.add(contactGroup);
                    } else {
                        LogUtil.e(LOG_TAG, "queryContactGroupList: contactGroup is null and don't add to contactGroupList");
                    }

                    cursor.moveToNext();
                }
            } else {
                LogUtil.e(LOG_TAG, "queryContactGroupList: cursor is null");
            }
        } catch (IllegalStateException ignored) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return contactGroupList;
    }

    /**
     * Same read loop, over the membership table; updateContactInfo uses this list to choose which
     * links to delete.
     */
    public static List<MailContactGroupMember> queryContactGroupMemberList(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MailContactGroupMemberColumns.CONTENT_URI;
        List<MailContactGroupMember> contactGroupMemberList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MailContactGroupMember contactGroupMember = convertCursorToContactGroupMember(cursor);
                    if (contactGroupMember != null) {
                        contactGroupMemberList.add(contactGroupMember);
                    } else {
                        LogUtil.e(LOG_TAG, "queryContactGroupMemberList: contactGroup is null and don't add to contactGroupMemberList");
                    }

                    cursor.moveToNext();
                }
            } else {
                LogUtil.e(LOG_TAG, "queryContactGroupMemberList: cursor is null");
            }
        } catch (IllegalStateException ignored) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return contactGroupMemberList;
    }

    /**
     * Reads the current row only. It returns null for a null or empty cursor, and the callers skip
     * a null result. The column names match those written by convertContactToContentValues.
     */
    private static MailContact convertCursorToContact(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        int idIndex = cursor.getColumnIndex("id");
        int nameIndex = cursor.getColumnIndex("name");
        int primaryMailIndex = cursor.getColumnIndex("primary_mail");
        int emailListIndex = cursor.getColumnIndex("email_list");
        int sourceIndex = cursor.getColumnIndex("source");
        int isEditableIndex = cursor.getColumnIndex("is_editable");

        int id = cursor.getInt(idIndex);
        String name = cursor.getString(nameIndex);
        String primaryMail = cursor.getString(primaryMailIndex);
        List<String> emailList = EmailAddress.toMailList(cursor.getString(emailListIndex), true);
        String source = cursor.getString(sourceIndex);
        // is_editable is read as an int, and any positive value counts as true.
        boolean isEditable = cursor.getInt(isEditableIndex) > 0;

        MailContact contact = new MailContact(id, name, primaryMail, emailList);
        contact.setSource(source);
        contact.setRemoteEditable(isEditable);

        return contact;
    }

    /**
     * The group's id comes from server_id_group, the same column that
     * convertContactGroupToContentValues fills from getId. That is why the diffs in
     * updateContactInfo can compare stored and incoming groups by id. The bg_color and fg_color
     * columns are not read back here.
     */
    private static MailContactGroup convertCursorToContactGroup(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        int nameIndex = cursor.getColumnIndex("name");
        int serverIdIndex = cursor.getColumnIndex("server_id_group");
        int sourceIndex = cursor.getColumnIndex("source");

        int contactGroupId = cursor.getInt(serverIdIndex);
        String name = cursor.getString(nameIndex);
        String source = cursor.getString(sourceIndex);
        return new MailContactGroup(contactGroupId, name, source);
    }

    /**
     * Builds a membership from the two id columns of the current row, in the order group id then
     * contact id.
     */
    private static MailContactGroupMember convertCursorToContactGroupMember(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        int groupServerIdIndex = cursor.getColumnIndex("server_id_group");
        int contactServerIdIndex = cursor.getColumnIndex("server_id_contact");

        int contactGroupServerId = cursor.getInt(groupServerIdIndex);
        int contactServerId = cursor.getInt(contactServerIdIndex);
        return new MailContactGroupMember(contactGroupServerId, contactServerId);
    }

    /**
     * Writes the contact id explicitly, so the row keeps the same id that the update and delete
     * URIs use. All addresses are stored as one string joined with SEPARATOR_ADDR_LIST.
     */
    private static ContentValues convertContactToContentValues(MailContact contact) {
        ContentValues cv = new ContentValues();
        cv.put("id", contact.getContactId());
        cv.put("name", contact.getName());
        cv.put("primary_mail", contact.getPrimaryMail());
        cv.put("email_list", TextUtils.join(SEPARATOR_ADDR_LIST, contact.getAllMail()));
        cv.put("source", contact.getSource());
        cv.put("is_editable", contact.isRemoteEditable());
        return cv;
    }

    /**
     * Also writes the colour columns, which convertCursorToContactGroup does not read back.
     */
    private static ContentValues convertContactGroupToContentValues(MailContactGroup contactGroup) {
        ContentValues cv = new ContentValues();
        cv.put("server_id_group", contactGroup.getId());
        cv.put("name", contactGroup.getName());
        cv.put("bg_color", contactGroup.getBgColor());
        cv.put("fg_color", contactGroup.getFgColor());
        cv.put("source", contactGroup.getSource());
        return cv;
    }

    /**
     * Only the two ids are stored; the pair is also what
     * MailContactGroupMemberColumns.getContentUri uses to address a single link.
     */
    private static ContentValues convertContactGroupMemberToContentValues(MailContactGroupMember contactGroupMember) {
        ContentValues cv = new ContentValues();
        cv.put("server_id_group", contactGroupMember.getContactGroupId());
        cv.put("server_id_contact", contactGroupMember.getContactId());
        return cv;
    }

}
