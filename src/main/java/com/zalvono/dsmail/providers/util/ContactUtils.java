/*
 * Keeps the local contact, contact group and membership tables in step with server data through
 * the content resolver, and stores a list of frequently used contacts as a JSON file.
 * updateContactInfo compares stored rows with incoming ones by id and sends the deletes, inserts
 * and updates as one applyBatch, then bulk-inserts the memberships. replaceContactInfo clears the
 * contact and group tables and bulk-inserts everything. Both are synchronized on the class, so
 * they never interleave with each other. Reads walk a cursor and convert each row, and writes
 * build ContentValues from the column constants.
 */
package com.zalvono.dsmail.providers.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.model.data.ContactEntry;
import com.zalvono.dsmail.model.data.ContactGroup;
import com.zalvono.dsmail.model.data.ContactGroupMember;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.providers.ContactColumns;
import com.zalvono.dsmail.providers.ContactGroupColumns;
import com.zalvono.dsmail.providers.ContactGroupMemberColumns;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.sylib.util.ObjectFileUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ContactUtils {
    private static final String LOG_TAG = ContactUtils.class.getSimpleName();
    /**
     * Joins all mail addresses into the single email_list column; convertCursorToContact parses
     * that stored string again with EmailAddress.toMailList.
     */
    private static final String SEPARATOR_ADDR_LIST = ", ";

    private static class FrequentContactData {
        @SerializedName("frequent_contact_list")
        List<ContactEntry> mFrequentContactList;

        public List<ContactEntry> getFrequentContactList() {
            return mFrequentContactList;
        }

        public void setFrequentContactList(List<ContactEntry> frequentContactList) {
            mFrequentContactList = frequentContactList;
        }
    }

    /**
     * Applies an incremental sync: updatedAllContactList holds contacts to insert or update,
     * thisContactId the ids that may stay stored, and updatedAllContactGroupList the complete
     * group set. For example, stored ids {1,2,3}, thisContactId {1,3,4} and incoming contacts
     * {3,4} give delete {2}, insert {4} and update {3}, and contact 1 is left as stored; groups
     * are compared against the whole incoming list instead.
     */
    public synchronized static void updateContactInfo(Context context,
                                              Collection<Contact> updatedAllContactList,
                                              Collection<ContactGroup> updatedAllContactGroupList,
                                              @Nullable Collection<Integer> thisContactId) {
        // Null keeps every stored contact id, so no contact is deleted.
        if (thisContactId == null) {
            thisContactId = new ArrayList<>(Collections2.transform(queryContactList(context),
                    Contact::getContactId));
        }

        // Collections2.transform returns lazy views, so these id collections call getContactId
        // again on each iteration and reflect their backing lists at that moment.
        Collection<Contact> oldContactList = queryContactList(context);
        Collection<Integer> oldContactListId = Collections2.transform(oldContactList,
                Contact::getContactId);
        Collection<Integer> anUpdatedAllContactListId = Collections2.transform(updatedAllContactList,
                Contact::getContactId);

        // The batch keeps this order: contact deletes, inserts and updates, then the group ones,
        // then membership deletes.
        ArrayList<ContentProviderOperation> partialCpo = new ArrayList<>();
        partialCpo.addAll(convertToDeleteContactOperation(oldContactListId, thisContactId));
        partialCpo.addAll(convertToInsertContactOperation(oldContactListId, updatedAllContactList));
        partialCpo.addAll(convertToUpdateContactOperation(oldContactListId, updatedAllContactList));

        List<ContactGroup> oldContactGroupList = queryContactGroupList(context);
        partialCpo.addAll(convertToDeleteContactGroupOperation(oldContactGroupList, updatedAllContactGroupList));
        partialCpo.addAll(convertToInsertContactGroupOperation(oldContactGroupList, updatedAllContactGroupList));
        partialCpo.addAll(convertToUpdateContactGroupOperation(oldContactGroupList, updatedAllContactGroupList));

        // Old memberships of the updated contacts are dropped and re-inserted after the batch
        List<ContactGroupMember> oldContactGroupMember = queryContactGroupMemberList(context);
        // Only memberships whose contact appears in the incoming list are removed, because those
        // contacts bring a fresh group list; memberships of any other contact stay as stored.
        Collection<ContactGroupMember> oldContactGroupMembersWithAlienKey = Collections2.filter(oldContactGroupMember, it -> anUpdatedAllContactListId.contains(it.getContactId()));
        partialCpo.addAll(convertToDeleteContactGroupMemberOperation(oldContactGroupMembersWithAlienKey));

        try {
            // All three tables share one authority, so contact, group and membership operations
            // can go into this single applyBatch call.
            context.getContentResolver().applyBatch(ContactColumns.AUTHORITY, partialCpo);
        } catch (RemoteException | OperationApplicationException e) {
            // A failed batch is printed and the membership insert below is skipped.
            e.printStackTrace();
            return;
        }

        // Memberships are bulk-inserted only after the batch succeeds, so they follow the deletes
        // above; a contact with an empty group list adds no rows.
        Collection<ContactGroupMember> newContactGroupMemberList = convertContactToContactGroupMembers(updatedAllContactList);
        insertContactGroupMemberList(context, newContactGroupMemberList);
    }

    /**
     * Returns the stored ids missing from thisContactId; removeAll drops every occurrence, and an
     * empty thisContactId deletes every stored contact.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactOperation(Collection<Integer> oldContactListId, Collection<Integer> thisContactId) {
        Collection<Integer> deleteList = new ArrayList<>(oldContactListId);
        deleteList.removeAll(thisContactId);
        return Collections2.transform(deleteList, it -> ContentProviderOperation.newDelete(ContactColumns.getContentUri(it)).build());
    }

    /**
     * Inserts contacts whose id is not stored yet; the filter is lazy, so insertList is only
     * consulted when the caller iterates, after it is fully built, and duplicate incoming ids each
     * yield an insert.
     */
    private static Collection<ContentProviderOperation> convertToInsertContactOperation(Collection<Integer> oldContactListId, Collection<Contact> newContactList) {
        Collection<Integer> updatedAllContactListId = Collections2.transform(newContactList, Contact::getContactId);
        Collection<Integer> insertList = new ArrayList<>(updatedAllContactListId);
        insertList.removeAll(oldContactListId);
        return Collections2.transform(Collections2.filter(newContactList, it -> insertList.contains(it.getContactId())), it -> ContentProviderOperation.newInsert(ContactColumns.CONTENT_URI).withValues(convertContactToContentValues(it)).build());
    }

    /**
     * retainAll keeps incoming ids that are already stored, and each matching contact becomes an
     * update addressed by its server id that rewrites all of its columns.
     */
    private static Collection<ContentProviderOperation> convertToUpdateContactOperation(Collection<Integer> oldContactListId, Collection<Contact> newContactList) {
        Collection<Integer> updatedAllContactListId = Collections2.transform(newContactList, Contact::getContactId);
        Collection<Integer> updateList = new ArrayList<>(updatedAllContactListId);
        updateList.retainAll(oldContactListId);
        return Collections2.transform(Collections2.filter(newContactList, it -> updateList.contains(it.getContactId())), it -> ContentProviderOperation.newUpdate(ContactColumns.getContentUri(it.getContactId())).withValues(convertContactToContentValues(it)).build());
    }

    /**
     * Unlike contacts, groups absent from the incoming list are deleted, so newContactGroupList
     * must hold every group; an empty list removes all stored groups.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactGroupOperation(Collection<ContactGroup> oldContactGroupList, Collection<ContactGroup> newContactGroupList) {
        Collection<Integer> oldContactGroupListId = Collections2.transform(oldContactGroupList, it -> it.getId());
        Collection<Integer> updatedAllContactGroupListId = Collections2.transform(newContactGroupList, it -> it.getId());
        Collection<Integer> deleteList = new ArrayList<>(oldContactGroupListId);
        deleteList.removeAll(updatedAllContactGroupListId);
        return Collections2.transform(deleteList, it -> ContentProviderOperation.newDelete(ContactGroupColumns.getContentUri(it)).build());
    }

    /**
     * Group inserts and updates mirror the contact versions but key on getId, with inserts taking
     * new ids and updates taking ids found on both sides.
     */
    private static Collection<ContentProviderOperation> convertToInsertContactGroupOperation(Collection<ContactGroup> oldContactGroupList, Collection<ContactGroup> newContactGroupList) {
        Collection<Integer> oldContactGroupListId = Collections2.transform(oldContactGroupList, it -> it.getId());
        Collection<Integer> updatedAllContactGroupListId = Collections2.transform(newContactGroupList, it -> it.getId());
        Collection<Integer> insertList = new ArrayList<>(updatedAllContactGroupListId);
        insertList.removeAll(oldContactGroupListId);
        return Collections2.transform(Collections2.filter(newContactGroupList, it -> insertList.contains(it.getId())), it -> ContentProviderOperation.newInsert(ContactGroupColumns.CONTENT_URI).withValues(convertContactGroupToContentValues(it)).build());
    }

    private static Collection<ContentProviderOperation> convertToUpdateContactGroupOperation(Collection<ContactGroup> oldContactGroupList, Collection<ContactGroup> newContactGroupList) {
        Collection<Integer> oldContactGroupListId = Collections2.transform(oldContactGroupList, it -> it.getId());
        Collection<Integer> updatedAllContactGroupListId = Collections2.transform(newContactGroupList, it -> it.getId());
        Collection<Integer> updateList = new ArrayList<>(updatedAllContactGroupListId);
        updateList.retainAll(oldContactGroupListId);
        return Collections2.transform(Collections2.filter(newContactGroupList, it -> updateList.contains(it.getId())), it -> ContentProviderOperation.newUpdate(ContactGroupColumns.getContentUri(it.getId())).withValues(convertContactGroupToContentValues(it)).build());
    }

    /**
     * Each delete addresses one membership row by its group id and contact id pair.
     */
    private static Collection<ContentProviderOperation> convertToDeleteContactGroupMemberOperation(Collection<ContactGroupMember> oldContactGroupMembersWithAlienKey) {
        return Collections2.transform(oldContactGroupMembersWithAlienKey, it -> ContentProviderOperation.newDelete(ContactGroupMemberColumns.getContentUri(it.getContactGroupId(), it.getContactId())).build());
    }

    /**
     * Full replacement: the contact and group tables are emptied and refilled through separate
     * resolver calls rather than one batch, and memberships are bulk-inserted last from each
     * contact's group list.
     */
    public synchronized static void replaceContactInfo(Context context,
                                                Collection<Contact> updatedAllContactList,
                                                Collection<ContactGroup> updatedAllContactGroupList) {
        clearContactTable(context);
        clearContactGroupTable(context);

        insertContactList(context, updatedAllContactList);
        insertContactGroupList(context, updatedAllContactGroupList);

        Collection<ContactGroupMember> newContactGroupMemberList = convertContactToContactGroupMembers(updatedAllContactList);
        insertContactGroupMemberList(context, newContactGroupMemberList);
    }

    /**
     * Builds one membership per entry of each contact's group list; addAll copies each lazy view
     * into the ArrayList, so the result does not follow later changes to the contacts.
     */
    private static Collection<ContactGroupMember> convertContactToContactGroupMembers(Collection<Contact> updatedAllContactList) {
        Collection<ContactGroupMember> newContactGroupMemberList = new ArrayList<>();
        for (Contact contact : updatedAllContactList) {
            newContactGroupMemberList.addAll(Collections2.transform(contact.getGroupList(), it -> new ContactGroupMember(it, contact)));
        }
        return newContactGroupMemberList;
    }

    /**
     * A null selection and null arguments ask the provider to delete every row; the returned count
     * is only logged.
     */
    private static void clearContactTable(@NonNull Context context){
        Log.i(LOG_TAG, "clearContactTable");
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactColumns.CONTENT_URI;
        int deleteCount = contentResolver.delete(uri, null, null);
        Log.i(LOG_TAG, String.format(Locale.ENGLISH, "clearContactTable: %d row(s) are deleted", deleteCount));
    }

    private static void clearContactGroupTable(@NonNull Context context) {
        Log.i(LOG_TAG, "clearContactGroupTable");
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactGroupColumns.CONTENT_URI;
        int deleteCount = contentResolver.delete(uri, null, null);
        Log.i(LOG_TAG, String.format(Locale.ENGLISH, "clearContactGroupTable: %d row(s) are deleted", deleteCount));
    }

    /**
     * Converts every contact to ContentValues and sends them in one bulkInsert; toArray forces the
     * lazy transform, and the returned row count is only logged.
     */
    private static void insertContactList(@NonNull Context context, Collection<Contact> updatedAllContactList) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactColumns.CONTENT_URI;
        int insertCount = contentResolver.bulkInsert(
                uri,
                Collections2.transform(updatedAllContactList, it -> convertContactToContentValues(it)).toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactList(): " + insertCount);
    }

    private static void insertContactGroupList(@NonNull Context context, Collection<ContactGroup> updatedAllContactGroupList) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactGroupColumns.CONTENT_URI;
        int insertCount = contentResolver.bulkInsert(
                uri,
                Collections2.transform(updatedAllContactGroupList, it -> convertContactGroupToContentValues(it)).toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactGroupList(): " + insertCount);
    }

    /**
     * Same bulk pattern for memberships, writing to the membership collection URI.
     */
    private static void insertContactGroupMemberList(@NonNull Context context, Collection<ContactGroupMember> updatedAllContactGroupList) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactGroupMemberColumns.CONTENT_URI;
        int insertCount = contentResolver.bulkInsert(
                uri,
                Collections2.transform(updatedAllContactGroupList, it -> convertContactGroupMemberToContentValues(it)).toArray(new ContentValues[0]));
        SynoLog.i(LOG_TAG, "In insertContactGroupMemberList(): " + insertCount);
    }

    /**
     * Reads every column of every contact row. On an empty cursor, moveToFirst leaves isAfterLast
     * true, so the loop is skipped; a null cursor also returns an empty collection.
     */
    public static Collection<Contact> queryContactList(Context context) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactColumns.CONTENT_URI;
        @NonNull final Collection<Contact> messageList = new ArrayList<>();
        @Nullable final Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                @Nullable Contact contact = convertCursorToContact(cursor);
                if (contact != null) {
                    messageList.add(contact);
                } else {
                    LogUtil.e(LOG_TAG, "queryContactList: message is null and don't add to messageList");
                }

                cursor.moveToNext();
            }

            IOUtils.closeSilently(cursor);
        } else {
            LogUtil.e(LOG_TAG, "queryContactList: cursor is null");
        }

        return messageList;
    }

    /**
     * Flattens each stored contact into its ContactEntry items, so one contact may add any number
     * of entries.
     */
    public static Collection<ContactEntry> queryContactEntryList(Context context) {
        Collection<Contact> contacts = queryContactList(context);
        Collection<ContactEntry> entryList = new ArrayList<>();
        for(Contact contact : contacts) {
            entryList.addAll(contact.getAllContactEntry());
        }
        return entryList;
    }

    /**
     * Same cursor walk as queryContactList, applied to the group table; the cursor is closed
     * directly here instead of through IOUtils.
     */
    public static List<ContactGroup> queryContactGroupList(Context context) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactGroupColumns.CONTENT_URI;
        @NonNull final List<ContactGroup> contactGroupList = new ArrayList<>();
        @Nullable final Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                @Nullable ContactGroup contactGroup = convertCursorToContactGroup(cursor);
                if (contactGroup != null) {
                    contactGroupList.add(contactGroup);
                } else {
                    LogUtil.e(LOG_TAG, "queryContactGroupList: contactGroup is null and don't add to contactGroupList");
                }

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            LogUtil.e(LOG_TAG, "queryContactGroupList: cursor is null");
        }

        return contactGroupList;
    }

    /**
     * Same cursor walk for the membership table, producing one group id and contact id pair per
     * row.
     */
    public static List<ContactGroupMember> queryContactGroupMemberList(Context context) {
        @NonNull final ContentResolver contentResolver = context.getContentResolver();
        @NonNull final Uri uri = ContactGroupMemberColumns.CONTENT_URI;
        @NonNull final List<ContactGroupMember> contactGroupMemberList = new ArrayList<>();
        @Nullable final Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                @Nullable ContactGroupMember contactGroupMember = convertCursorToContactGroupMember(cursor);
                if (contactGroupMember != null) {
                    contactGroupMemberList.add(contactGroupMember);
                } else {
                    LogUtil.e(LOG_TAG, "queryContactGroupMemberList: contactGroup is null and don't add to contactGroupMemberList");
                }

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            LogUtil.e(LOG_TAG, "queryContactGroupMemberList: cursor is null");
        }

        return contactGroupMemberList;
    }

    /**
     * Builds a Contact from the cursor's current row; a null result comes only from a null or
     * empty cursor, never from the content of a single row.
     */
    @Nullable
    private static Contact convertCursorToContact(@Nullable final Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int index_id = cursor.getColumnIndex(ContactColumns.SERVER_ID);
            int index_name = cursor.getColumnIndex(ContactColumns.NAME);
            int index_primary_mail = cursor.getColumnIndex(ContactColumns.PRIMARY_MAIL);
            int index_email_list = cursor.getColumnIndex(ContactColumns.EMAIL_LIST);
            int index_source = cursor.getColumnIndex(ContactColumns.SOURCE);
            int index_is_editable = cursor.getColumnIndex(ContactColumns.IS_EDITABLE);

            int contactId = cursor.getInt(index_id);
            String name = cursor.getString(index_name);
            String primaryMail = cursor.getString(index_primary_mail);
            List<String> emailAddressList = EmailAddress.toMailList(cursor.getString(index_email_list), true);
            String source = cursor.getString(index_source);
            // is_editable is read back as an int, and any value above 0 counts as true, matching
            // the boolean written in convertContactToContentValues.
            boolean remoteEditable = cursor.getInt(index_is_editable) > 0;

            Contact contact = new Contact(contactId, name, primaryMail, emailAddressList);
            contact.setSource(source);
            contact.setRemoteEditable(remoteEditable);

            return contact;
        } else {
            return null;
        }
    }

    /**
     * The colour columns are not read here, so a group built from a row carries only its id, name
     * and source.
     */
    @Nullable
    private static ContactGroup convertCursorToContactGroup(@Nullable final Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int index_name = cursor.getColumnIndex(ContactGroupColumns.NAME);
            int index_server_id_group = cursor.getColumnIndex(ContactGroupColumns.SERVER_ID_GROUP);
            int index_source = cursor.getColumnIndex(ContactGroupColumns.SOURCE);

            int contactGroupId = cursor.getInt(index_server_id_group);
            String contactGroupName = cursor.getString(index_name);
            String source = cursor.getString(index_source);

            ContactGroup contactGroup = new ContactGroup(contactGroupId, contactGroupName, source);
            return contactGroup;
        } else {
            return null;
        }
    }

    /**
     * Reads the group id and contact id of the current row into a membership.
     */
    @Nullable
    private static ContactGroupMember convertCursorToContactGroupMember(@Nullable final Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int index_server_id_group = cursor.getColumnIndex(ContactGroupMemberColumns.SERVER_ID_GROUP);
            int index_server_id_contact = cursor.getColumnIndex(ContactGroupMemberColumns.SERVER_ID_CONTACT);

            int contactGroupId = cursor.getInt(index_server_id_group);
            int contactId = cursor.getInt(index_server_id_contact);

            ContactGroupMember contactGroupMember = new ContactGroupMember(contactGroupId, contactId);
            return contactGroupMember;
        } else {
            return null;
        }
    }

    /**
     * Loads the wrapper from the file given by Common.getFrequentContactFile and unwraps its list;
     * a null load result gives a new empty list.
     */
    @NonNull
    public static List<ContactEntry> loadFrequentlyUsedContacts(Context context) {
        FrequentContactData frequentContactData = ObjectFileUtilities.loadObjectByJsonFile(
                Common.getFrequentContactFile(context),
                FrequentContactData.class);
        if (frequentContactData != null) {
            return frequentContactData.getFrequentContactList();
        }
        return new ArrayList<>();
    }

    /**
     * Wraps the list so it is written under the same frequent_contact_list key that
     * loadFrequentlyUsedContacts reads from the same file.
     */
    public static void saveFrequentlyUsedContacts(Context context, @NonNull List<ContactEntry> contactList) {
        FrequentContactData frequentContactData = new FrequentContactData();
        frequentContactData.setFrequentContactList(contactList);
        ObjectFileUtilities.saveObjectToJsonFile(
                Common.getFrequentContactFile(context),
                frequentContactData,
                FrequentContactData.class);
    }

    /**
     * Column values for one contact, shared by inserts, updates and bulk inserts; email_list joins
     * all mails with comma and space, so mails A and B become "A, B".
     */
    private static ContentValues convertContactToContentValues(Contact it) {
        ContentValues values = new ContentValues();
        values.put(ContactColumns.SERVER_ID, it.getContactId());
        values.put(ContactColumns.NAME, it.getName());
        values.put(ContactColumns.PRIMARY_MAIL, it.getPrimaryMail());
        values.put(ContactColumns.EMAIL_LIST, TextUtils.join(SEPARATOR_ADDR_LIST, it.getAllMail()));
        values.put(ContactColumns.SOURCE, it.getSource());
        values.put(ContactColumns.IS_EDITABLE, it.isRemoteEditable());
        return values;
    }

    /**
     * Includes both colour columns, so every insert and update rewrites them even though
     * convertCursorToContactGroup does not read them back.
     */
    private static ContentValues convertContactGroupToContentValues(ContactGroup it) {
        ContentValues values = new ContentValues();
        values.put(ContactGroupColumns.SERVER_ID_GROUP, it.getId());
        values.put(ContactGroupColumns.NAME, it.getName());
        values.put(ContactGroupColumns.BG_COLOR, it.getBgColor());
        values.put(ContactGroupColumns.FG_COLOR, it.getFgColor());
        values.put(ContactGroupColumns.SOURCE, it.getSource());
        return values;
    }

    /**
     * Only the two id columns are filled, and they are the same pair that addresses a single
     * membership for deletion.
     */
    private static ContentValues convertContactGroupMemberToContentValues(ContactGroupMember it) {
        ContentValues values = new ContentValues();
        values.put(ContactGroupMemberColumns.SERVER_ID_GROUP, it.getContactGroupId());
        values.put(ContactGroupMemberColumns.SERVER_ID_CONTACT, it.getContactId());
        return values;
    }
}
