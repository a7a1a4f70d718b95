/*
 * Keeps an in-memory cache of server contacts and contact groups, filled through the subclass
 * query hooks, and answers group lookup, group search and contact-list calls from that cache.
 * loadMailPlusContacts first rebuilds the group list and the group-to-member map, then logs the
 * member count of the team address book group, and finally rebuilds a deduplicated contact entry
 * list with one entry per address. The monitor of mGroupToMemberMap guards both group collections
 * together, while the entry set uses its own lock. Saving goes to createContact or setContact
 * depending on the contact id, and notifyContactChanged hands changes to the callback given at
 * construction.
 */
package com.zalvono.dsmail.model.contact

import android.content.Context
import android.text.util.Rfc822Token
import com.zalvono.dsmail.ext.Matchable
import com.zalvono.dsmail.ext.doContactSearchFilter
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.TreeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AbstractSynoContactManager(
        val mContext: Context,
        private val mWorkEnvironmentManager: IfWorkEnvironmentManager,
        private val mCallback: SynoContactChangedCallback) {
    companion object {
        /**
         * Lives in the companion object, so every manager instance shares this pool, and at most
         * two submitted tasks run at once.
         */
        val CONTACT_EXECUTOR: ExecutorService = Executors.newFixedThreadPool(2)
        const val ADDRESS_BOOK_ID_NONE = 0
        /**
         * saveContactToRemote treats a contact with this id as not yet on the server and creates
         * it instead of updating it.
         */
        const val CONTACT_ID_NONE = 0
    }

    // contact data source, maintained by manager
    private val mMailPlusContactEntryList = mutableSetOf<ContactEntry>()

    /**
     * Guarded by the mGroupToMemberMap lock rather than its own, so the group list and the member
     * map are always replaced and read together.
     */
    private val mContactGroupList = mutableSetOf<IfContactGroupDisplayInfo>()
    /**
     * Keyed by contactGroupId; each list holds only resolved contacts that have a non-empty
     * primary mail.
     */
    private val mGroupToMemberMap = hashMapOf<String, List<IfContactDisplayInfo>>()

    abstract  fun queryContact(contactId: Int, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>)

    abstract fun queryContact(emailAddress: EmailAddress, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>)

    fun listContactEntriesByGroup(contactGroupId: String): Collection<ContactEntry> {
        // An unknown group id gives an empty list, and each member yields a single entry built
        // from its primary mail only, so its other addresses are not listed.
        return synchronized(mGroupToMemberMap) { mGroupToMemberMap[contactGroupId] }?.map { contactInfo ->
                ContactEntry.getInstance(contactInfo.name, contactInfo.primaryMail, contactInfo.nickName)
        } ?: emptyList()
    }

    fun listGroupByConstraint(constraint: CharSequence): List<IfContactGroupDisplayInfo> {
        val searchText = constraint.toString()

        // Groups that are missing from the map or have no mail-bearing member are dropped before
        // matching, so a search never offers a group that would expand to nobody.
        val filterGroupList = synchronized(mGroupToMemberMap) {
            mContactGroupList.filter { contactGroup ->
                mGroupToMemberMap[contactGroup.contactGroupId]?.isNotEmpty() ?: false
            }
        }

        // A group is matched only against its display name, resolved with the manager's context.
        return filterGroupList.doContactSearchFilter(
                searchText,
                transformToMatchItems = { contactGroup ->
                    listOf(contactGroup.getDisplayName(mContext))
                }
        )
    }

    fun getContactEntryList(): List<ContactEntry> {
        synchronized(mMailPlusContactEntryList) {
            // Returns a copy, so callers can iterate it without holding the lock while
            // loadContactEntry replaces the contents.
            return mMailPlusContactEntryList.toList()
        }
    }

    /**
     * Rebuilt on every read by querying the recent addresses again, with case-insensitive keys
     * mapped to their list position; for ["a@x", "B@y", "A@x"] this gives a@x→2 and b@y→1, because
     * a later duplicate overwrites the earlier index.
     */
    protected val recentlyAddressOrderMap: TreeMap<String, Int>
        get() {
            val addressList = MessageUtils.queryRecentlyAddressList(mContext)
            return TreeMap<String, Int>(String.CASE_INSENSITIVE_ORDER).apply {
                for ((index, address) in addressList.withIndex()) {
                    this[address] = index
                }
            }
        }

    /**
     * Lower means more recently used: the result is the smallest recent-list index among allMail
     * plus primaryMail, or Int.MAX_VALUE if none appears; minOf throws NoSuchElementException when
     * there is no address at all.
     */
    protected fun getContactPriority(addressTreeMap: TreeMap<String, Int>,
                                     displayInfo: IfContactDisplayInfo): Int {
        return displayInfo.allMail.toMutableList()
                .apply {
                    displayInfo.primaryMail?.let { add(it) }
                }
                .minOf { email -> addressTreeMap.getOrDefault(email, Int.MAX_VALUE) }
    }

    protected val workEnvironment: WorkEnvironment
        get() = mWorkEnvironmentManager.workEnvironment

    protected fun notifyContactChanged() {
        mCallback.onSynoContactChanged()
    }

    protected abstract fun createContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>)

    protected abstract fun setContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>)

    protected abstract fun queryContactList(): Collection<IfContactDisplayInfo>

    protected abstract fun queryContactGroupList(): Collection<IfContactGroupDisplayInfo>

    protected abstract fun queryContactGroupMemberList(): Collection<IfContactGroupMember>

    /**
     * Groups are loaded before entries; each of the two steps calls queryContactList on its own.
     */
    open fun loadMailPlusContacts() {
        loadContactGroups()

        loadContactEntry()
    }

    private fun loadContactGroups() {
        // All three queries run before the lock is taken, so readers are not held up while they
        // fetch.
        val contactGroupList = queryContactGroupList()
        val groupMemberList = queryContactGroupMemberList()
        val contactList = queryContactList()
        // If two contacts share an id, associateBy keeps the later one.
        val contactMapper = contactList.associateBy { it.contactId }


        synchronized(mGroupToMemberMap) {
        mContactGroupList.clear()
        mContactGroupList.addAll(contactGroupList)
        mGroupToMemberMap.clear()
        contactGroupList.forEach { contactGroup ->
            val contactGroupId = contactGroup.contactGroupId

            // Example: members (1,"g1"), (2,"g1") and (3,"g2"), where contact 2 has no primary
            // mail, give g1→[contact 1]; member ids with no matching contact are also dropped.
            groupMemberList
                    .filter { member -> contactGroupId == member.contactGroupStringId }
                    .mapNotNull { member -> contactMapper[member.contactId] } // map to contactInfo
                    .filter { member -> !member.primaryMail.isNullOrEmpty() } // filter member without primaryMail
                    .also { memberList -> mGroupToMemberMap[contactGroupId] = memberList }
        }
        }

        logTeamContactMemberCount()
    }

    private fun logTeamContactMemberCount() {
        // The preference id is turned into an address-book group id; if that group is not in the
        // cache, nothing is logged.
        val currentUserId = ContactPreferenceUtils.getTeamContactAddressBookId()

        val groupId = ContactGroup.getContactGroupId(ContactGroup.Category.AddressBook, currentUserId)

        synchronized(mGroupToMemberMap) { mGroupToMemberMap[groupId]?.size }?.let { numberOfMember ->
            FirebaseEventUtil.logTeamContactMemberCount(numberOfMember)
        }


    }

    private fun loadContactEntry() {
        // contact entry list
        val emailAddressList = arrayListOf<Rfc822Token>()
        val contactEntryList = arrayListOf<ContactEntry>()
        queryContactEntryList().forEach {
            val address = it.rfc822Token
            // Duplicates are detected by Rfc822Token equality, and the first entry seen for an
            // address wins.
            if (!emailAddressList.contains(address)) {
                emailAddressList.add(address)
                contactEntryList.add(it)
            }
        }

        synchronized(mMailPlusContactEntryList) {
            mMailPlusContactEntryList.clear()
            mMailPlusContactEntryList.addAll(contactEntryList)
        }
    }
    /**
     * Every address in allMail becomes its own entry that carries the contact's name and nick
     * name.
     */
    private fun queryContactEntryList(): Collection<ContactEntry> {
        val contactInfoList = queryContactList()

        return contactInfoList.flatMap { contactInfo ->
            val name = contactInfo.name
            val nickName = contactInfo.nickName

            contactInfo.allMail.map { primaryMail ->
                ContactEntry.getInstance(name, primaryMail, nickName)
            }
        }
    }

    /**
     * remote server
     */
    fun saveContactToRemote(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        // A zero id means create; any other id updates the existing contact.
        if (contact.contactId == CONTACT_ID_NONE) {
            createContact(contact, workStatusHandler)
        } else {
            setContact(contact, workStatusHandler)
        }
    }

    interface SynoContactChangedCallback {
        fun onSynoContactChanged()
    }

    interface IfContactDisplayInfo {
        val contactId: Int
        val name: String
        val nickName: String?
        val primaryMail: String?
        val allMail: Collection<String>
    }

    interface IfContactGroupMember {
        val contactId: Int
        val contactGroupStringId: String
    }

    /**
     * Groups take part in the same search filtering as contact entries through Matchable.
     */
    interface IfContactGroupDisplayInfo : Matchable {

        val contactGroupId: String
        fun getDisplayName(context: Context): String
    }

}
