/*
 * Builds readable descriptions for calendar invite participants. DSM participants are looked up in
 * an account list, which is held in memory once replaceAccountList sets it and is otherwise read
 * from a JSON file. Other participants are looked up in the contact manager's entries. When
 * neither holds a match, getDescription formats the participant's own name and email instead.
 */
package com.zalvono.dsmail.model.calendar.invite

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.sylib.util.ObjectFileUtilities

class CalendarAttendeeManager(
    private val context: Context,
    private val contactManager: ContactManager
) {

    /**
     * Stays null until replaceAccountList runs. While it is null, getAccountList reads the file
     * again on every call and does not keep the result.
     */
    private var accountList: List<AttendeeAccountInfo>? = null

    fun getAccountList(): List<AttendeeAccountInfo> = accountList ?: loadAccountList()

    val contactList: List<ContactEntry>
        get() = contactManager.synoContactEntryList

    /**
     * Sets the in-memory list before writing it, so reads right after this call return the given
     * list without touching the file.
     */
    fun replaceAccountList(accounts: List<AttendeeAccountInfo>) {
        this.accountList = accounts
        saveAccountList()
    }

    private fun loadAccountList(): List<AttendeeAccountInfo> {
        // A null result from the loader becomes an empty list, so callers can search it directly.
        return ObjectFileUtilities.loadObjectByJsonFile<List<AttendeeAccountInfo>>(
            Common.getAccountListFile(context),
            object : TypeToken<List<AttendeeAccountInfo>>() {}.type
        ) ?: emptyList()
    }

    private fun saveAccountList() {
        ObjectFileUtilities.saveObjectToJsonFile(
            Common.getAccountListFile(context),
            accountList,
            object : TypeToken<List<AttendeeAccountInfo>>() {}.type
        )
    }

    class AttendeeAccountInfo(val userName: String,
                               val displayName: String,
                               val email: String,
                               val isRealEmail: Boolean) {
        /**
         * Computed once, at construction, from the display name, or from the user name when the
         * display name is empty.
         */
        val description: String = getAttendeeDescription(displayName.ifEmpty { userName }, email)
    }

    fun getDescription(calendarEventParticipant: CalendarEventParticipant): String {
        val description = if (calendarEventParticipant.getType() == CalendarEventParticipant.Type.DSM) {
            // When type is 'dsm', we retrieve description data from account list.
            getAccountList().find { accountInfo ->
                accountInfo.userName == calendarEventParticipant.name
            }?.description
        } else {
            // Otherwise, we retrieve participant description from contact list.
            contactList.find { contactEntry ->
                contactEntry.mail == calendarEventParticipant.name
            }?.participantDescription
        }
        // When neither list has a match, description is null, so the participant's raw name and
        // email are formatted instead.
        return description ?: getAttendeeDescription(
            calendarEventParticipant.name,
            calendarEventParticipant.email
        )
    }

    companion object {

        // If name is not empty and differs from email, return "name (email)". Otherwise, return email.
        fun getAttendeeDescription(name: String, email: String): String {
            return if (name.isNotEmpty() && name != email) {
                "$name ($email)"
            } else {
                email
            }
        }
    }
}
