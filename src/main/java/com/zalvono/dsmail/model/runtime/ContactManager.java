/*
 * Keeps contact data in memory for address suggestions and group lookups. Two sources feed it:
 * entries, groups and group members read through ContactUtils, and email rows read from the device
 * contacts provider. Each load replaces one per-source set, then setContactEntryList merges both
 * into mContactEntryList and clears the recorded sent addresses. Count changes made through
 * clearCount, increaseCount or clearAllCount are saved at once as the list of used entries.
 * Create, set and search requests go to work tasks from the work environment manager and run on
 * CacheManager's attachment executor.
 */
package com.zalvono.dsmail.model.runtime;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.model.data.ContactEntry;
import com.zalvono.dsmail.model.data.ContactGroup;
import com.zalvono.dsmail.model.data.ContactGroupMember;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.model.work.contact.ContactCreateWork;
import com.zalvono.dsmail.model.work.contact.ContactSearchAndFetchWork;
import com.zalvono.dsmail.model.work.contact.ContactSetWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.providers.util.ContactUtils;
import com.zalvono.dsmail.util.PermissionUtilities;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 *
 * <pre>
 * When ContactManager initiates, either {@link #loadFromMailPlus()} or {@link #loadFromDevice(Activity)} must be called.
 *
 * {@link #loadFromMailPlus()} is used when contacts come from MailPlus server.
 * {@link #loadFromDevice(Activity)} is used when contacts come from an Android device.
 *
 * </pre>
 */
public class ContactManager {

    /**
     * Same executor object as CacheManager.ATTACHMENT_EXECUTOR; queryContact names that field
     * directly, so all three work methods share one executor.
     */
    private final static Executor ATTACHMENT_EXECUTOR = CacheManager.ATTACHMENT_EXECUTOR;

    private final Context mContext;
    /**
     * Merged set guarded by locking on itself. Because it is a LinkedHashSet, it keeps insertion
     * order, and an entry equal to one already present is not added a second time.
     */
    private final Collection<ContactEntry> mContactEntryList = new LinkedHashSet<>();
    /**
     * Each per-source set is replaced as a whole under its own lock, and only then merged.
     */
    private final Collection<ContactEntry> mDeviceContactEntryList = new LinkedHashSet<>();
    private final Collection<ContactEntry> mMailPlusContactEntryList = new LinkedHashSet<>();
    /**
     * Groups, members and the group-to-contacts map are rebuilt together by loadMailPlusContacts.
     */
    private Collection<ContactGroup> mContactGroupList = new LinkedHashSet<>();
    private Collection<ContactGroupMember> mContactGroupMemberList = new LinkedHashSet<>();
    private Map<Integer, List<Contact>> mGroupToMemberMap = new HashMap<>();
    /**
     * Addresses recorded by addSentMail since the last merge; containsContactOrSentMail checks
     * them and setContactEntryList empties them.
     */
    private final Collection<String> mTempSentMails = new HashSet<>();

    private IfWorkEnvironmentManager mWorkEnvironmentManager;

    public ContactManager(Context context, IfWorkEnvironmentManager workEnvironmentManager){
        mContext = context;
        mWorkEnvironmentManager = workEnvironmentManager;
    }

    /**
     * Returns the stored list itself, not a copy. An unknown group ID gives an immutable empty
     * list.
     */
    public Collection<Contact> listContactsByGroup(int groupId) {
        if(mGroupToMemberMap.containsKey(groupId)) {
            return mGroupToMemberMap.get(groupId);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * A null or empty constraint gives an empty result. Otherwise the result holds entries whose
     * lowercased name or mail contains the lowercased constraint, ordered by count descending.
     * Example: counts 5 and 2 put the 5 first; for equal counts, "bob" sorts before "Carol"
     * because ties compare getAllDescription ignoring case.
     */
    public List<ContactEntry> listByConstraint(CharSequence constraint) {
        List<ContactEntry> list = new ArrayList<>();

        String value = "";
        if (constraint != null) {
            value = constraint.toString().toLowerCase();
        }
        if (!TextUtils.isEmpty(value)) {
            List<ContactEntry> contactEntryList;
            // The snapshot is taken under the lock, so the sort and scan run without holding it
            // and a concurrent merge cannot change the list mid-iteration.
            synchronized (mContactEntryList) {
                contactEntryList = new ArrayList<>(mContactEntryList);
            }
            // Sorting comes before filtering, so the filtered result keeps the count order.
            Collections.sort(contactEntryList, (arg0, arg1) -> {
                if (arg0.getCount() > arg1.getCount()) {
                    return -1;
                } else if (arg0.getCount() < arg1.getCount()) {
                    return 1;
                } else {
                    return arg0.getAllDescription().compareToIgnoreCase(arg1.getAllDescription());
                }
            });
            for (ContactEntry contactEntry : contactEntryList) {
                String name = contactEntry.getName().toLowerCase();
                String mail = contactEntry.getMail().toLowerCase();
                if (name.contains(value) || mail.contains(value)) {
                    list.add(contactEntry);
                }
            }
        }

        return list;
    }

    /**
     * Plain case-insensitive substring match on group names, kept in load order without sorting. A
     * null or empty constraint gives an empty list.
     */
    public List<ContactGroup> listGroupByConstraint(CharSequence constraint) {
        List<ContactGroup> list = new ArrayList<>();

        String value = "";
        if (constraint != null) {
            value = constraint.toString().toLowerCase();
        }
        if (!TextUtils.isEmpty(value)) {
            for (ContactGroup contactGroup : mContactGroupList) {
                if (contactGroup.getName().toLowerCase().contains(value)) {
                    list.add(contactGroup);
                }
            }
        }

        return list;
    }

    /**
     * Server entries go in first, so an equal device entry is dropped by the set. Clearing
     * mTempSentMails here means a sent address only counts as known until the next merge.
     */
    private void setContactEntryList() {
        synchronized (mContactEntryList) {
            mContactEntryList.clear();
            mContactEntryList.addAll(mMailPlusContactEntryList);
            mContactEntryList.addAll(mDeviceContactEntryList);
        }
        synchronized (mTempSentMails) {
            mTempSentMails.clear();
        }
    }

    /**
     * Stores addresses as given; the HashSet drops exact duplicates, while lookups later ignore
     * case.
     */
    public void addSentMail(Collection<String> mailList) {
        synchronized (mTempSentMails) {
            mTempSentMails.addAll(mailList);
        }
    }


    /**
     * Returns a new list holding only the entries that report isUsed, in merged order.
     */
    public List<ContactEntry> getUsedContact() {
        return new ArrayList<>(Collections2.filter(mContactEntryList, contactEntry -> contactEntry.isUsed()));
    }

    /**
     * Only an entry whose name and mail match exactly is reset. The used list is saved even when
     * no entry matched.
     */
    public void clearCount(String name, String mail) {
        ContactEntry contactEntry = findContact(name, mail);
        if (contactEntry != null) {
            contactEntry.clearCount();
        }

        saveFrequentUsedContact();
    }

    public void increaseCount(String name, String mail) {
        ContactEntry contactEntry = findContact(name, mail);
        if (contactEntry != null) {
            contactEntry.increaseCount();
        }

        saveFrequentUsedContact();
    }

    /**
     * Resets every merged entry under the lock, then saves the resulting used entries once.
     */
    public void clearAllCount() {
        synchronized (mContactEntryList) {
            for (ContactEntry contactEntry : mContactEntryList) {
                contactEntry.clearCount();
            }
        }

        saveFrequentUsedContact();
    }

    /**
     * Exact, case-sensitive match on both fields. It returns the first hit in merged order, so a
     * server entry wins over a device entry, or null when none matches.
     */
    private ContactEntry findContact(String name, String mail) {
        ContactEntry contactEntry;
        synchronized (mContactEntryList) {
            for (ContactEntry entry : mContactEntryList) {
                if (entry.getName().equals(name) && entry.getMail().equals(mail)) {
                    contactEntry = entry;
                    return contactEntry;
                }
            }
        }

        return null;
    }

    /**
     * Compares the whole address ignoring case, so mixed-case input matches a lowercase stored
     * mail. Merged entries are checked first, then the sent addresses.
     */
    public boolean containsContactOrSentMail(String mail) {

        synchronized (mContactEntryList) {
            for (ContactEntry entry : mContactEntryList) {
                if(entry.getMail().equalsIgnoreCase(mail)) {
                    return true;
                }
            }
        }

        synchronized (mTempSentMails) {
            for (String entry : mTempSentMails) {
                if(entry.equalsIgnoreCase(mail)) {
                    return true;
                }
            }

        }
        return false;
    }

    private void saveFrequentUsedContact() {
        saveFrequentUsedContact(mContext, mContactEntryList);
    }

    /**
     * Static, so it needs no instance: it hands ContactUtils an empty list in place of any used
     * entries.
     */
    public static void clearWhenLogout(Context context) {
        saveFrequentUsedContact(context, Collections.<ContactEntry>emptyList());
    }

    /**
     * Collections2.filter returns a live view, so it is copied into a list before being passed to
     * ContactUtils.
     */
    private static void saveFrequentUsedContact(Context context, Collection<ContactEntry> contactEntryCollection) {
        Collection<ContactEntry> usedContactCollection = Collections2.filter(contactEntryCollection, contactEntry -> contactEntry.isUsed());
        List<ContactEntry> usedContactList = new ArrayList<>(usedContactCollection);
        ContactUtils.saveFrequentlyUsedContacts(context, usedContactList);
    }

    /**
     * Runs synchronously on the caller's thread: it does every ContactUtils query and then merges.
     */
    public void loadFromMailPlus() {
        loadMailPlusContacts();
        setContactEntryList();
    }

    /**
     * setContactEntryList runs right after the permission request. The callback rebuilds the
     * merged list again once device contacts are loaded.
     */
    public void loadFromDevice(Activity activity) {
        PermissionUtilities.requestReadContactsPerm(activity, () -> {
            loadDeviceContacts();
            setContactEntryList();
        });
        // The device set is not cleared here, so this merge holds whatever device entries an
        // earlier load left.
        setContactEntryList();
    }

    /**
     * All queries run before any field changes. The group member list must be refilled before the
     * loop, because each group's filter reads mContactGroupMemberList.
     */
    private void loadMailPlusContacts() {
        List<ContactGroup> fetchedContactGroupList = ContactUtils.queryContactGroupList(mContext);
        Collection<ContactEntry> fetchedMailPlusContactEntryList = ContactUtils.queryContactEntryList(mContext);
        List<ContactGroupMember> fetchedContactGroupMemberList = ContactUtils.queryContactGroupMemberList(mContext);

        Collection<Contact> contacts = ContactUtils.queryContactList(mContext);
        // If two contacts share an ID, the later one replaces the earlier one in the map.
        Map<Integer, Contact> contactIdToContactMap = new HashMap<>();
        for (Contact item : contacts) {
            contactIdToContactMap.put(item.getContactId(), item);
        }

        mContactGroupList.clear();
        mContactGroupList.addAll(fetchedContactGroupList);

        mContactGroupMemberList.clear();
        mContactGroupMemberList.addAll(fetchedContactGroupMemberList);

        mGroupToMemberMap.clear();
        for (ContactGroup contactGroup : fetchedContactGroupList) {
            final int groupId = contactGroup.getId();
            // Collections2.filter and transform are lazy views; copying into an ArrayList fixes
            // their contents for the map.
            Collection<ContactGroupMember> filteredList = Collections2.filter(mContactGroupMemberList, contactGroupMember -> contactGroupMember.getContactGroupId() == groupId);

            // A member whose contact ID is not in the map becomes a null element. Example: group 3
            // has members with contact IDs 10 and 11, but only 10 was loaded, which gives [contact
            // 10, null].
            Collection<Contact> memberContacts = Collections2.transform(filteredList, contactGroupMember -> contactIdToContactMap.containsKey(contactGroupMember.getContactId()) ? contactIdToContactMap.get(contactGroupMember.getContactId()) : null);
            ArrayList<Contact> contactList = new ArrayList<>(memberContacts);
            mGroupToMemberMap.put(groupId, contactList);
        }

        List<ContactEntry> fetchedFrequentContactEntryList = ContactUtils.loadFrequentlyUsedContacts(mContext);

        // Duplicates are found by Rfc822Token equality on name, address and comment (always empty
        // here). Frequently used entries are added first, so they win over a server entry with the
        // same name and mail. Example: a frequent ("Ann", mail) with count 4 is kept, and the
        // server ("Ann", same mail) is skipped.
        List<Rfc822Token> validatedList = new ArrayList<>();
        List<ContactEntry> uniqueContactEntryList = new ArrayList<>();
        for (ContactEntry item : fetchedFrequentContactEntryList) {
            final Rfc822Token validated = new Rfc822Token(item.getName(), item.getMail(), "");
            if (validatedList.contains(validated)) {
                continue;
            }

            validatedList.add(validated);
            uniqueContactEntryList.add(item);
        }
        for (ContactEntry item : fetchedMailPlusContactEntryList) {
            final Rfc822Token validated = new Rfc822Token(item.getName(), item.getMail(), "");
            if (validatedList.contains(validated)) {
                continue;
            }

            validatedList.add(validated);
            uniqueContactEntryList.add(item);
        }


        // The set is swapped under its lock so readers never see a half-filled set.
        synchronized (mMailPlusContactEntryList) {
            mMailPlusContactEntryList.clear();
            mMailPlusContactEntryList.addAll(uniqueContactEntryList);
        }
    }

    /**
     * Reads one row per email in the device contacts provider, so a person with two addresses
     * gives two entries. A null cursor leaves the previous device set unchanged.
     */
    private void loadDeviceContacts() {
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        List<ContactEntry> fetchedList = null;
        if (cursor != null) {
            int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
            int addressColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            fetchedList = new ArrayList<>();
            // On an empty cursor, moveToFirst leaves isAfterLast true. The loop is skipped and an
            // empty list replaces the device set.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(nameColumn);
                String address = cursor.getString(addressColumn);
                fetchedList.add(new ContactEntry(name, address));
                cursor.moveToNext();
            }

            IOUtils.closeSilently(cursor);
        }

        if (fetchedList != null) {
            synchronized (mDeviceContactEntryList) {
                mDeviceContactEntryList.clear();
                mDeviceContactEntryList.addAll(fetchedList);
            }
        }
    }

    /**
     * Writes the changes through ContactUtils, then reloads and re-merges, so searches see the new
     * data.
     */
    public void update(
            Collection<Contact> contacts, Collection<ContactGroup> groups,
            Collection<Integer> contactGroupIdList) {
        ContactUtils.updateContactInfo(mContext, contacts, groups, contactGroupIdList);
        loadFromMailPlus();
    }

    public void replaceAll(Collection<Contact> contacts,
                           Collection<ContactGroup> groups) {
        ContactUtils.replaceContactInfo(mContext, contacts, groups);
        loadFromMailPlus();
    }

    /**
     * Returns at once; the search result reaches the caller only through statusHandler.
     */
    public void queryContact(EmailAddress emailAddress, final CacheManager.RequestStatusHandler statusHandler) {
        MailWorkEnvironment mailWorkEnvironment = mWorkEnvironmentManager.getMailWorkEnvironment();

        mWorkEnvironmentManager.getWorkExecutorFactory().generateWorkTask(new ContactSearchAndFetchWork(mailWorkEnvironment, emailAddress), statusHandler).executeOnExecutor(CacheManager.ATTACHMENT_EXECUTOR);
    }

    public void createContact(
            Contact contact,
            final CacheManager.RequestStatusHandler statusHandler) {
        MailWorkEnvironment mailWorkEnvironment = mWorkEnvironmentManager.getMailWorkEnvironment();

        mWorkEnvironmentManager.getWorkExecutorFactory().generateWorkTask(new ContactCreateWork(mailWorkEnvironment, contact), statusHandler).executeOnExecutor(ATTACHMENT_EXECUTOR);
    }

    /**
     * Sends the new data for the given contactId as a ContactSetWork on the attachment executor.
     */
    public void setContact(
            final int contactId,
            Contact contact,
            final CacheManager.RequestStatusHandler statusHandler) {
        MailWorkEnvironment mailWorkEnvironment = mWorkEnvironmentManager.getMailWorkEnvironment();

        mWorkEnvironmentManager.getWorkExecutorFactory().generateWorkTask(new ContactSetWork(mailWorkEnvironment, contactId, contact), statusHandler).executeOnExecutor(ATTACHMENT_EXECUTOR);
    }
}
