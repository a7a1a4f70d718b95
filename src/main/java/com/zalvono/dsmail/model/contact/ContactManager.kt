/*
 * Merges server and device contacts into one searchable set, and tracks the addresses mail was
 * sent to. synoContactManager picks the contact-package manager or the mail-based manager from a
 * server flag on every access. Both managers report changes back here, which reloads the chosen
 * one and rebuilds the merged set; a rebuild also empties the session's set of sent addresses.
 * Separately, per-account use counts are loaded lazily from a JSON file and rewritten after each
 * change, always under the lock of their list.
 */
package com.zalvono.dsmail.model.contact

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.ext.doContactSearchFilter
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.data.ContactEntry as UsedContactEntry
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import com.zalvono.sylib.util.ObjectFileUtilities
import io.reactivex.Completable
import java.io.File

class ContactManager(context: Context, private val workEnvironmentManager: IfWorkEnvironmentManager) :
        AbstractSynoContactManager.SynoContactChangedCallback {

    private val mDeviceContactManager: DeviceContactManager = DeviceContactManager(context)
    /**
     * Both server managers get this class as their callback, so a change reported by either one
     * reloads whichever manager the flag currently selects.
     */
    private val mSynoContactManager: SynoContactManager = SynoContactManager(context, workEnvironmentManager, this)
    private val mMailContactManager: AbstractSynoContactManager = MailContactManager(context, workEnvironmentManager, this)
    /**
     * Union of the server and device entries; entries that are equal collapse into one.
     */
    private val mContactEntryList = mutableSetOf<ContactEntry>()
    /**
     * Addresses sent to since the last rebuild; setContactEntryList clears it.
     */
    private val mTempSentMails = hashSetOf<String>()

    /**
     * The frequently used contacts: each address mail was sent to, with how often. Read once from
     * the account's files and written back on every change, so the counts outlive the session.
     */
    private val mUsedContacts: MutableList<UsedContactEntry> by lazy {
        // A null result from the loader gives an empty list; the file path is read only on this
        // first access, so the list stays with the account active at that time.
        ObjectFileUtilities.loadObjectByJsonFile(usedContactFile, Array<UsedContactEntry>::class.java)
            ?.toMutableList() ?: mutableListOf()
    }

    /**
     * Resolved again on each use, so saves go to the account of the current work environment.
     */
    private val usedContactFile: File
        get() = File(Common.getAccountFilesDir(workEnvironmentManager.workEnvironment), "frequent-contact.json")

    val synoContactManager: AbstractSynoContactManager
        get() = if (MailPlusServerInfoManager.isSupportContactPackage) {
            mSynoContactManager
        } else {
            mMailContactManager
        }

    /**
     * Returns the contact-package manager whatever the server flag says.
     */
    fun getContactPackageManager() : SynoContactManager = mSynoContactManager

    fun listContactEntriesByGroup(contactGroupId: String): Collection<ContactEntry> {
        return synoContactManager.listContactEntriesByGroup(contactGroupId)
    }

    fun listByConstraint(constraint: CharSequence?): List<ContactEntry> {
        synchronized(mContactEntryList) {
            // A null or empty constraint returns an empty list rather than every contact.
            val searchText = constraint?.toString() ?: ""
            return if (!TextUtils.isEmpty(searchText)) {
                mContactEntryList.doContactSearchFilter(searchText)
            } else emptyList()
        }
    }

    fun listGroupByConstraint(constraint: CharSequence?): List<AbstractSynoContactManager.IfContactGroupDisplayInfo> {
        return if (!constraint.isNullOrEmpty()) {
            synoContactManager.listGroupByConstraint(constraint)
        } else emptyList()
    }

    val synoContactEntryList: List<ContactEntry>
        get() = synoContactManager.getContactEntryList()

    private fun setContactEntryList() {
        // Both source lists are fetched before the lock, so the merged set is only locked while it
        // is swapped.
        val synoContactEntryList = synoContactEntryList
        val deviceContactEntryList = mDeviceContactManager.getContactEntryList()
        synchronized(mContactEntryList) {
            mContactEntryList.clear()
            mContactEntryList.addAll(synoContactEntryList)
            mContactEntryList.addAll(deviceContactEntryList)
        }
        synchronized(mTempSentMails) {
            // After a rebuild, containsContactOrSentMail knows only addresses sent since that
            // reload.
            mTempSentMails.clear()
        }
    }

    fun addSentMail(mails: Collection<String>) {
        synchronized(mTempSentMails) {
            mTempSentMails += mails
        }
        // Counting runs after the sent-address lock is released, under the separate mUsedContacts
        // lock.
        increaseCount(mails)
    }

    /**
     * A sent address counts one use. A new one is named after the contact with that address, if
     * any.
     */
    private fun increaseCount(mails: Collection<String>) {
        synchronized(mUsedContacts) {
            for (mail in mails) {
                // Matching ignores case; a new entry takes its name from the merged set at the
                // time of first sending, or "" if no contact matches, and that name is not
                // refreshed later.
                val usedContact = mUsedContacts.firstOrNull { it.mail.equals(mail, ignoreCase = true) }
                    ?: UsedContactEntry(findContactName(mail), mail).also { mUsedContacts += it }
                usedContact.increaseCount()
            }
            // The file is rewritten once per call, after all addresses have been counted, while
            // the lock is still held.
            saveUsedContacts()
        }
    }

    private fun findContactName(mail: String): String {
        synchronized(mContactEntryList) {
            return mContactEntryList.firstOrNull { it.mail.equals(mail, ignoreCase = true) }?.name ?: ""
        }
    }

    /**
     * A snapshot of the contacts used at least once, most used first.
     */
    fun getUsedContact(): List<UsedContactEntry> {
        synchronized(mUsedContacts) {
            // sortedByDescending is stable, so entries with equal counts keep their insertion
            // order.
            return mUsedContacts.filter { it.isUsed }.sortedByDescending { it.count }
        }
    }

    /**
     * Name and mail must both match exactly. If nothing matches, nothing changes.
     */
    fun clearCount(name: String, mail: String) {
        synchronized(mUsedContacts) {
            // Unlike increaseCount, this compares case-sensitively, and the file is saved even
            // when no entry matched.
            mUsedContacts.firstOrNull { it.name == name && it.mail == mail }?.clearCount()
            saveUsedContacts()
        }
    }

    fun clearAllCount() {
        synchronized(mUsedContacts) {
            // Entries stay in the in-memory list; saveUsedContacts writes only those still marked
            // as used.
            mUsedContacts.forEach { it.clearCount() }
            saveUsedContacts()
        }
    }

    /**
     * Only entries with a count are stored.
     */
    private fun saveUsedContacts() {
        // Every caller holds the mUsedContacts lock, so the list cannot change while it is
        // filtered and written.
        ObjectFileUtilities.saveObjectToJsonFile(
            usedContactFile,
            mUsedContacts.filter { it.isUsed }.toTypedArray(),
            Array<UsedContactEntry>::class.java
        )
    }

    /**
     * The two locks are taken one after the other, never at the same time, and both checks ignore
     * case.
     */
    fun containsContactOrSentMail(address: String): Boolean {
        synchronized(mContactEntryList) {
            for (contactEntry in mContactEntryList) {
                if (contactEntry.mail.equals(address, ignoreCase = true)) {
                    return true
                }
            }
        }
        synchronized(mTempSentMails) {
            for (sentMail in mTempSentMails) {
                if (sentMail.equals(address, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }
    }

    override fun onSynoContactChanged() {
        // Runs the whole reload and rebuild on the calling thread.
        loadFromMailPlus()
    }

    fun loadFromMailPlus() {
        synoContactManager.loadMailPlusContacts()
        setContactEntryList()
    }

    fun loadFromDevice(activity: Activity): Completable {
        // Device loading and the rebuild are passed as a block to the read-contacts permission
        // helper, whose Completable is returned to the caller.
        return PermissionUtilities.requestReadContactsPerm(activity) {
            mDeviceContactManager.loadDeviceContacts()
            setContactEntryList()
        }
    }

    fun queryContact(contactId: Int, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>) {
        synoContactManager.queryContact(contactId, workStatusHandler)
    }

    fun queryContact(emailAddress: EmailAddress, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>) {
        synoContactManager.queryContact(emailAddress, workStatusHandler)
    }

    fun saveContactToRemote(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        synoContactManager.saveContactToRemote(contact, workStatusHandler)
    }

    fun saveContactToLocal(contact: IfContactForEdit, context: Context) {
        // The merged set is not rebuilt here, so the new device contact shows up in searches only
        // after a later load.
        mDeviceContactManager.createContact(contact, context)
    }
}
