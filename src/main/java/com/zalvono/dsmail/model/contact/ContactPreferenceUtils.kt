/*
 * Keeps per-account contact sync state in the account's SharedPreferences: an integer last-update
 * time, a JSON list of changed contact IDs, and the server IDs of three special address books.
 * Each change to the ID list reads the stored list, merges or subtracts, and rewrites the whole
 * list. The address-book IDs are written for an explicitly passed work environment. They are read
 * back through StatusManager's mail work environment, so the is-checks only see them when both are
 * the same account.
 */
package com.zalvono.dsmail.model.contact

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

object ContactPreferenceUtils {
    private const val KEY__CONTACT_LAST_UPDATE_TIME = "contact_last_update_time_v2"
    private const val KEY__SUGGESTED__ADDRESS_BOOK_ID = "suggested_address_book_id"
    private const val KEY__MY_CONTACT__ADDRESS_BOOK_ID = "my_contact_address_book_id"
    private const val KEY__TEAM_CONTACT__ADDRESS_BOOK_ID = "team_contact_address_book_id"
    private const val KEY__CHANGE_CONTACT__IDS = "change_contact_ids"

    private fun getAccountPreference(workEnvironment: WorkEnvironment): SharedPreferences =
        AccountPreferenceHelper.getAccountPreference(workEnvironment)

    /**
     * Returns 0 until setLastUpdateTime has stored a value for this account.
     */
    fun getLastUpdatedTime(workEnvironment: WorkEnvironment): Int =
        getAccountPreference(workEnvironment).getInt(KEY__CONTACT_LAST_UPDATE_TIME, 0)

    fun setLastUpdateTime(workEnvironment: WorkEnvironment, lastUpdateTime: Int) {
        getAccountPreference(workEnvironment).edit().putInt(KEY__CONTACT_LAST_UPDATE_TIME, lastUpdateTime).apply()
    }

    fun getChangedContactIDs(workEnvironment: WorkEnvironment): List<Int> {
        val changeContactIDsJson = getAccountPreference(workEnvironment).getString(KEY__CHANGE_CONTACT__IDS, null)
        // A missing key gives a null string, Gson then returns null, and the elvis turns that into
        // an empty list.
        return Gson().fromJson<List<Int>>(changeContactIDsJson, object : TypeToken<List<Int>>() {}.type)
            ?: emptyList()
    }

    /**
     * Keeps first-seen order and drops repeats; stored [3, 5] plus [5, 7] is saved as [3, 5, 7].
     */
    fun insertChangedContactIDs(workEnvironment: WorkEnvironment, contactIds: List<Int>) = setChangedContactIDs(
        workEnvironment,
        (getChangedContactIDs(workEnvironment) + contactIds).distinct()
    )

    /**
     * List minus drops every occurrence of each given ID; [3, 5, 7] minus [5, 9] is saved as [3,
     * 7].
     */
    fun removeChangedContactIDs(workEnvironment: WorkEnvironment, contactIds: List<Int>) =
        setChangedContactIDs(workEnvironment, getChangedContactIDs(workEnvironment) - contactIds)

    /**
     * Overwrites the entire stored JSON, and apply() commits it to disk asynchronously.
     */
    private fun setChangedContactIDs(workEnvironment: WorkEnvironment, contactIds: List<Int>) {
        val changeContactIDsJson = Gson().toJson(contactIds)
        getAccountPreference(workEnvironment).edit().putString(KEY__CHANGE_CONTACT__IDS, changeContactIDsJson).apply()
    }

    /**
     * Unset IDs read as 0, so passing 0 matches whenever that address book was never stored.
     */
    fun isSuggestedAddressBook(addressBookId: Int) = getSuggestedAddressBook() == addressBookId
    fun isMyContactAddressBook(addressBookId: Int) = getMyContactAddressBook() == addressBookId
    fun isTeamContactAddressBook(addressBookId: Int) = getTeamContactAddressBookId() == addressBookId

    private fun getSuggestedAddressBook(): Int = getSpecificAddressBookId(KEY__SUGGESTED__ADDRESS_BOOK_ID)
    private fun getMyContactAddressBook(): Int = getSpecificAddressBookId(KEY__MY_CONTACT__ADDRESS_BOOK_ID)
    fun getTeamContactAddressBookId(): Int = getSpecificAddressBookId(KEY__TEAM_CONTACT__ADDRESS_BOOK_ID)

    /**
     * Ignores any caller environment and always uses the current mail work environment.
     */
    private fun getSpecificAddressBookId(targetAddressBookKey: String): Int {
        val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        return getAccountPreference(workEnvironment).getInt(targetAddressBookKey, 0)
    }

    /**
     * Takes the first group of each type. A type missing from the list is stored as 0, which
     * clears the earlier ID, and all three keys go into one edit.
     */
    fun updateSpecificAddressBookIds(workEnvironment: WorkEnvironment, addressBooks: List<ContactGroup>) {
        val suggestedAddressBookId =
            addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__SUGGESTED }?.serverId ?: 0
        val myContactAddressBookId =
            addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__MY_CONTACTS }?.serverId ?: 0
        val teamContactAddressBookId =
            addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__TEAM_CONTACT }?.serverId ?: 0
        getAccountPreference(workEnvironment)
            .edit()
            .putInt(KEY__SUGGESTED__ADDRESS_BOOK_ID, suggestedAddressBookId)
            .putInt(KEY__MY_CONTACT__ADDRESS_BOOK_ID, myContactAddressBookId)
            .putInt(KEY__TEAM_CONTACT__ADDRESS_BOOK_ID, teamContactAddressBookId)
            .apply()
    }
}
