/*
 * Mail-backed contact manager. Local reads go to MailContactUtils through mContext. Server
 * operations are wrapped as works, run on CONTACT_EXECUTOR, and report to the caller's
 * WorkStatusHandler. update and replaceAll write the local store first and then notify listeners,
 * so a re-query sees the new data.
 */
package com.zalvono.dsmail.model.contact

import android.content.Context
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.model.contact.data.MailContactGroup
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.model.work.ExceptionWork
import com.zalvono.dsmail.model.work.contact.MailContactCreateWork
import com.zalvono.dsmail.model.work.contact.MailContactSearchAndFetchWork
import com.zalvono.dsmail.model.work.contact.MailContactSetWork
import com.zalvono.dsmail.providers.contact.ContactUtils
import com.zalvono.dsmail.providers.contact.MailContactUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.Comparator
import java.util.TreeMap

class MailContactManager(
    context: Context,
    workEnvironmentManager: IfWorkEnvironmentManager,
    callback: AbstractSynoContactManager.SynoContactChangedCallback
) : AbstractSynoContactManager(context, workEnvironmentManager, callback) {

    override fun queryContactGroupList(): Collection<IfContactGroupDisplayInfo> =
        MailContactUtils.queryContactGroupList(mContext)

    override fun queryContactGroupMemberList(): Collection<IfContactGroupMember> =
        MailContactUtils.queryContactGroupMemberList(mContext)

    /**
     * Sorts the loaded contacts with the comparator below, built from recentlyAddressOrderMap.
     */
    override fun queryContactList(): Collection<IfContactDisplayInfo> =
        MailContactUtils.queryContactList(mContext).sortedWith(
            getComparator(recentlyAddressOrderMap)
        )

    /**
     * compareBy is ascending, so a lower getContactPriority value sorts earlier. Ties fall back to
     * the name comparator, with a null name compared as "".
     */
    private fun getComparator(addressTreeMap: TreeMap<String, Int>): Comparator<IfContactDisplayInfo> =
        compareBy<IfContactDisplayInfo> { getContactPriority(addressTreeMap, it) }
            .thenComparing(ContactUtils.getContactComparator { it.name ?: "" })

    /**
     * Passes existContactIds through to MailContactUtils.updateContactInfo along with the changed
     * contacts and groups.
     */
    fun update(
        contactList: Collection<MailContact>,
        contactGroupList: Collection<MailContactGroup>,
        existContactIds: Collection<Int>
    ) {
        MailContactUtils.updateContactInfo(mContext, contactList, contactGroupList, existContactIds)
        notifyContactChanged()
    }

    /**
     * Unlike update, this takes no existing-ID list and hands the full contact and group sets to
     * replaceContactInfo.
     */
    fun replaceAll(contactList: Collection<MailContact>, contactGroupList: Collection<MailContactGroup>) {
        MailContactUtils.replaceContactInfo(mContext, contactList, contactGroupList)
        notifyContactChanged()
    }

    /**
     * Returns at once. The matching contacts arrive later through workStatusHandler.
     */
    override fun queryContact(emailAddress: EmailAddress, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>) {
        CoroutineWorkExecutorFactory.generateWorkTask(
            MailContactSearchAndFetchWork(workEnvironment, emailAddress),
            workStatusHandler
        ).executeOnExecutor(CONTACT_EXECUTOR)
    }

    override fun queryContact(contactId: Int, workStatusHandler: WorkStatusHandler<List<IfContactForEdit>>) {
        // Lookup by ID is unsupported here and throws on the caller's thread instead of going
        // through the handler.
        throw IllegalStateException()
    }

    override fun createContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        // A non-MailContact still runs as a work, so the IllegalArgumentException reaches the
        // handler rather than being thrown here.
        val work: AbstractWork<Unit> = if (contact is MailContact) {
            MailContactCreateWork(workEnvironment, contact)
        } else {
            ExceptionWork(IllegalArgumentException("contact is not instance of MailContact"), workEnvironment)
        }
        CoroutineWorkExecutorFactory.generateWorkTask(work, workStatusHandler)
            .executeOnExecutor(CONTACT_EXECUTOR)
    }

    override fun setContact(contact: IfContactForEdit, workStatusHandler: WorkStatusHandler<Unit>) {
        // Same type check as createContact, with MailContactSetWork for valid input.
        val work: AbstractWork<Unit> = if (contact is MailContact) {
            MailContactSetWork(workEnvironment, contact)
        } else {
            ExceptionWork(IllegalArgumentException("contact is not instance of MailContact"), workEnvironment)
        }
        CoroutineWorkExecutorFactory.generateWorkTask(work, workStatusHandler)
            .executeOnExecutor(CONTACT_EXECUTOR)
    }
}
