/*
 * Manages the mail app's contacts. It reads stored contacts, groups and members through
 * ContactUtils. It submits remote get, create, set, delete and star operations as works on
 * CONTACT_EXECUTOR, and results reach the caller's WorkStatusHandler. It writes server-supplied
 * address books, labels, groups and avatars into local storage, then notifies of the change when
 * asked. loadMailPlusContacts starts a background load that fills the cached lists and publishes
 * results through two BehaviorSubjects, so the list getters return fallback results until that
 * load has run.
 */
package com.zalvono.dsmail.model.contact

import android.content.Context

import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.dsmail.model.contact.data.ContactAvatarData
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.ExceptionWork
import com.zalvono.dsmail.model.work.contact.ContactCreateAndUpdateWork
import com.zalvono.dsmail.model.work.contact.ContactDeleteAndUpdateWork
import com.zalvono.dsmail.model.work.contact.ContactGetWork
import com.zalvono.dsmail.model.work.contact.ContactSetAndUpdateWork
import com.zalvono.dsmail.model.work.contact.ContactStarAndUpdateWork
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.TreeMap

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SynoContactManager(
    context: Context,
    workEnvironmentManager: IfWorkEnvironmentManager,
    callback: AbstractSynoContactManager.SynoContactChangedCallback,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AbstractSynoContactManager(context, workEnvironmentManager, callback) {
    /**
     * Null until loadSimpleContactData assigns it. Until then getContactList falls back to a
     * direct storage query.
     */
    private var mSimpleContactList: MutableList<SimpleContact>? = null
    /**
     * Maps each email address to the id of a contact that has an avatar. A BehaviorSubject replays
     * the latest map to each new subscriber.
     */
    private val mSubjectContactIdMapForAvatar: BehaviorSubject<Map<String, Int>> =
        BehaviorSubject.create()
    /**
     * Stays empty until the background load replaces it with the sorted, filtered list.
     */
    private var mFilteredContactList = mutableListOf<SimpleContact>()
    /**
     * Counts the leading filtered contacts found in the recent-address map. It is 0 both before
     * the load and when the first contact is not recent.
     */
    private var mRecentContactCount: Int = 0
    /**
     * Emits true each time a background load finishes, after all cached fields are set.
     */
    private val mSubjectWithNewContactData = BehaviorSubject.create<Boolean>()

    val observableWithNewContactData: Observable<Boolean>
        get() = mSubjectWithNewContactData

    val observableContactIdMapForAvatar: Observable<Map<String, Int>>
        get() = mSubjectContactIdMapForAvatar

    override fun queryContactGroupList(): Collection<IfContactGroupDisplayInfo> {
        return ContactUtils.queryContactGroupList(mContext)
    }

    override fun queryContactGroupMemberList(): Collection<IfContactGroupMember> {
        return ContactUtils.queryContactGroupMemberList(mContext)
    }

    /**
     * Queries storage and merges on every call rather than returning the cached sorted list.
     */
    override fun queryContactList(): Collection<IfContactDisplayInfo> {
        return mergedSimpleContactList
    }

    /**
     * Returns the sorted, merged list once loaded. Before that it returns a fresh query that is
     * neither merged nor sorted.
     */
    fun getContactList(): List<SimpleContact> {
        return mSimpleContactList ?: ContactUtils.queryContactList(
            mContext,
        )
    }

    fun getFilteredContactList(): MutableList<SimpleContact> {
        return mFilteredContactList
    }

    /**
     * A count of 0 means no limit, so the whole filtered list is returned. For example, a count of
     * 3 with 10 filtered contacts returns the first 3.
     */
    fun getRecentContactList(): MutableList<SimpleContact> {
        return if (mRecentContactCount == 0) {
            getFilteredContactList()
        } else {
            getFilteredContactList().take(mRecentContactCount).toMutableList()
        }
    }

    /**
     * The lookup runs as a ContactGetWork on CONTACT_EXECUTOR, and the matching contacts arrive
     * through the handler, not as a return value.
     */
    override fun queryContact(
        emailAddress: EmailAddress,
        workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>,
    ) {
        val workEnvironment = workEnvironment
        val work = ContactGetWork(workEnvironment, emailAddress)
        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            workStatusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    override fun queryContact(
        contactId: Int,
        workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>,
    ) {
        val workEnvironment = workEnvironment
        val work = ContactGetWork(workEnvironment, contactId)
        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            workStatusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    /**
     * A non-Contact argument is not rejected here. An ExceptionWork is submitted instead, so the
     * IllegalArgumentException reaches the handler the same way as any other failure.
     */
    override fun createContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        val workEnvironment = workEnvironment
        val work = if (contact is Contact) {
            ContactCreateAndUpdateWork(workEnvironment, contact)
        } else {
            ExceptionWork(
                IllegalArgumentException("contact is not instance of Contact"),
                workEnvironment,
            )
        }

        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            workStatusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    /**
     * Handles a non-Contact argument the same way as createContact, through ExceptionWork.
     */
    override fun setContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        val workEnvironment = workEnvironment
        val work = if (contact is Contact) {
            ContactSetAndUpdateWork(workEnvironment, contact)
        } else {
            ExceptionWork(
                IllegalArgumentException("contact is not instance of Contact"),
                workEnvironment,
            )
        }

        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            workStatusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    /**
     * Deletion runs remotely as a work. Completion and failure are reported only to statusHandler.
     */
    fun deleteContact(contactId: Int, statusHandler: WorkStatusHandler<Unit>) {
        val workEnvironment = workEnvironment
        val work = ContactDeleteAndUpdateWork(workEnvironment, contactId)

        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            statusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    /**
     * Writes storage directly on the caller's thread, with no work executor. Passing false lets a
     * caller apply several such writes and notify once at the end.
     */
    fun updateContact(changedContacts: List<SimpleContact>, existedContactIds: List<Int>? = null, needToNotify: Boolean = true) {
        ContactUtils.updateContact(mContext, changedContacts, existedContactIds)
        notifyContactChangedIfNecessary(needToNotify)
    }

    fun replaceAllAddressBook(addressBooks: List<ContactGroup>, needToNotify: Boolean = true) {
        ContactUtils.replaceAllAddressBook(mContext, addressBooks)
        notifyContactChangedIfNecessary(needToNotify)
    }

    fun setContactStar(contactId: Int, starredContact: Boolean, workStatusHandler: WorkStatusHandler<Unit>) {
        val workEnvironment = workEnvironment
        val work = ContactStarAndUpdateWork(workEnvironment, contactId, starredContact)

        CoroutineWorkExecutorFactory.generateWorkTask(
            work,
            workStatusHandler,
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    /**
     * Labels also decide starred state, so starred contacts are updated from the same label list
     * after labels and members are replaced.
     */
    fun replaceAllLabel(labels: List<Pair<ContactGroup, List<Int>>>, needToNotify: Boolean = true) {
        ContactUtils.replaceAllLabelAndUpdateMember(mContext, labels)
        ContactUtils.updateStarredContacts(mContext, labels)
        notifyContactChangedIfNecessary(needToNotify)
    }

    fun replaceAllGroup(groups: List<Pair<ContactGroup, List<Int>>>, needToNotify: Boolean = true) {
        ContactUtils.replaceAllGroupAndUpdateMember(mContext, groups)
        notifyContactChangedIfNecessary(needToNotify)
    }

    fun replaceContactAvatars(
        contactAvatarDataList: ArrayList<ContactAvatarData>,
        workEnvironment: WorkEnvironment,
        needToNotify: Boolean = true,
    ) {
        // Avatars are stored first, then recorded on the contacts, and then these ids are cleared
        // from the changed-contact preference list. The context!! below throws if the environment
        // has no context.
        ContactAvatarUtils.replaceAvatars(workEnvironment, contactAvatarDataList)
        ContactUtils.updateAvatarsInfo(workEnvironment.context!!, contactAvatarDataList)
        val contactIdList = contactAvatarDataList.map { it.id }
        ContactPreferenceUtils.removeChangedContactIDs(workEnvironment, contactIdList)
        notifyContactChangedIfNecessary(needToNotify)
    }

    fun notifyContactChangedIfNecessary(needToNotify: Boolean) {
        if (needToNotify) {
            notifyContactChanged()
        }
    }

    override fun loadMailPlusContacts() {
        // Starts the async local load before the base class load; the base class queries the
        // stored contacts itself, so the recipient suggestions do not wait for the async load.
        loadSimpleContactData()
        super.loadMailPlusContacts()
    }

    private fun loadSimpleContactData() {
        // Runs on GlobalScope with ioDispatcher, which is Dispatchers.IO unless another dispatcher
        // is injected.
        GlobalScope.launch(ioDispatcher) {
            val contactList = mergedSimpleContactList
            // The avatar map is built from the merged list before sorting. The primary-first rule
            // in computeContactIdMapForAvatar therefore breaks ties by merge order, not by sorted
            // order.
            val contactIdMapForAvatar = computeContactIdMapForAvatar(contactList)
            mSubjectContactIdMapForAvatar.onNext(contactIdMapForAvatar)
            val addressMap = recentlyAddressOrderMap
            // Sorting puts recent-address priority first. getRecentlyContactCount depends on this,
            // because it counts only the leading run of recent contacts.
            contactList.sortWith(getComparator(addressMap))
            mSimpleContactList = contactList
            // filter keeps the sorted order, so the recent count computed next still applies to
            // the front of this list.
            mFilteredContactList = filterContactList(mSimpleContactList!!).toMutableList()
            mRecentContactCount = getRecentlyContactCount(addressMap, mFilteredContactList)
            mSubjectWithNewContactData.onNext(true)
        }
    }

    private fun computeContactIdMapForAvatar(contactList: MutableList<SimpleContact>): Map<String, Int> {
        val avatarMap = ContactUtils.queryIdWithAvatarMap(
            mContext,
        )
        // Keeps only contacts whose id maps to true. Ids missing from avatarMap give null and are
        // excluded.
        val contactWithAvatarList =
            contactList.filter { avatarMap[it.contactId] == true }.toList()
        val contactIdMapForAvatar: MutableMap<String, Int> =
            TreeMap(String.CASE_INSENSITIVE_ORDER)
        var contactId: Int
        // Primary addresses take precedence over secondary ones
        for (contact in contactWithAvatarList) {
            contactId = contact.contactId
            val primaryMail = contact.primaryMail ?: continue
            if (contactIdMapForAvatar[primaryMail] == null) {
                contactIdMapForAvatar[primaryMail] = contactId
            }
        }
        // This second pass only fills addresses that are still unclaimed. For example, if contact
        // 5 has a@x as its primary and contact 3 lists a@x as a secondary, a@x maps to 5. Among
        // contacts of equal rank, the first in list order wins.
        for (contact in contactWithAvatarList) {
            contactId = contact.contactId
            for (mail in contact.mailList) {
                if (contactIdMapForAvatar[mail] == null) {
                    contactIdMapForAvatar[mail] = contactId
                }
            }
        }

        return contactIdMapForAvatar
    }

    // Drops suggested entries from groups that also contain a team contact
    private fun mergeContactList(simpleContactList: List<SimpleContact>): MutableList<SimpleContact> {
        val mutableSimpleContactList = mutableListOf<SimpleContact>()
        // Contacts with the same full name and primary mail fall into one group. Groups keep the
        // order in which each key first appears, so duplicates come out adjacent.
        val groupedContact = simpleContactList.groupBy { it.fullName + it.primaryMail }

        groupedContact.values.forEach { contacts ->
            val mixedContacts = contacts.any { it.isTeamContact } && contacts.any { it.isSuggested }
            if (mixedContacts) {
                contacts.filterNot { it.isSuggested }.let {
                    mutableSimpleContactList.addAll(it)
                }
            } else {
                contacts.let {
                    mutableSimpleContactList.addAll(it)
                }
            }
        }

        return mutableSimpleContactList
    }

    private val mergedSimpleContactList: MutableList<SimpleContact>
        get() {
            val mailboxContactList =
                ContactUtils.queryContactList(mContext)
            return mergeContactList(mailboxContactList)
        }

    private fun getComparator(addressTreeMap: TreeMap<String, Int>): Comparator<SimpleContact> {
        // Contacts are ordered by priority ascending, then by more addresses first. Editable
        // contacts come before read-only ones, because descending order on Boolean puts true
        // first. Non-suggested contacts come before suggested ones, because false sorts before
        // true. The name comparator breaks any remaining tie.
        return compareBy<SimpleContact> {
            getContactPriority(addressTreeMap, it)
        }.thenByDescending {
            it.allMail.size
        }.thenByDescending {
            it.isEditable
        }.thenBy {
            it.isSuggested
        }.thenComparing(
            ContactUtils.getContactComparator { contact -> contact.name },
        )
    }

    private fun filterContactList(simpleContactList: MutableList<SimpleContact>): List<SimpleContact> {
        val accountManager = StatusManager.getAccountManagerInstance()
        // A contact is dropped when every address in mailList is the account's own. An empty
        // mailList also drops it, since any on an empty list is false.
        return simpleContactList.filter { contact ->
            contact.mailList.any { !accountManager.isSelf(it) }
        }
    }

    // Number of leading contacts that appear in the recent address map
    private fun getRecentlyContactCount(addressMap: TreeMap<String, Int>, simpleContactList: MutableList<SimpleContact>): Int {
        // Stops at the first contact that does not match, so a recent contact after a non-recent
        // one is not counted. Matches [yes, yes, no, yes] give 2, and a list where every contact
        // matches gives its size.
        for (i in simpleContactList.indices) {
            val contact = simpleContactList[i]
            if (!match(addressMap, contact)) {
                return i
            }
        }
        return simpleContactList.size
    }

    private fun match(addressMap: TreeMap<String, Int>, simpleContact: SimpleContact): Boolean {
        // The primary mail is checked first, then every address in allMail. Lookups use the
        // TreeMap's own key ordering.
        simpleContact.primaryMail?.let {
            if (addressMap.containsKey(it)) {
                return true
            }
        }
        if (simpleContact.allMail.isEmpty()) {
            return false
        } else {
            return simpleContact.allMail.any { addressMap.containsKey(it) }
        }
    }

    companion object {
        const val DEFAULT_MAX_RECENT_CONTACT_COUNT: Int = 10
    }
}
