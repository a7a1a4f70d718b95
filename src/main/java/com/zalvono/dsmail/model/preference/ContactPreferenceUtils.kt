/*
 * Keeps contact-sync state in one account's SharedPreferences: an integer last-update time, a JSON
 * list of changed contact ids, and the server ids of three special address books. Writes take a
 * WorkEnvironment from the caller, but the three is...AddressBook checks read from
 * StatusManager.getMailWorkEnvironmentInstance(). Those checks therefore compare against whatever
 * updateSpecificAddressBookIds last stored for the current mail environment. Missing values read
 * back as 0 or an empty list, and every write uses apply(), so it shows in memory at once and
 * reaches disk in the background.
 */
package com.zalvono.dsmail.model.preference

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

object ContactPreferenceUtils {

    private const val KEY__CONTACT_LAST_UPDATE_TIME = "contact_last_update_time_v2"
    private const val KEY__CHANGE_CONTACT__IDS = "change_contact_ids"

    private const val KEY__SUGGESTED__ADDRESS_BOOK_ID = "suggested_address_book_id"
    private const val KEY__MY_CONTACT__ADDRESS_BOOK_ID = "my_contact_address_book_id"
    private const val KEY__TEAM_CONTACT__ADDRESS_BOOK_ID = "team_contact_address_book_id"

    /**
     * Every read and write goes through this, so all keys here live in the single
     * SharedPreferences that AccountPreferenceHelper returns for the given environment.
     */
    private fun WorkEnvironment.getAccountPreference(): SharedPreferences = AccountPreferenceHelper.getAccountPreference(this)

    /**
     * Gives 0 when nothing has been stored yet, and callers cannot tell that apart from a stored
     * 0.
     */
    fun getLastUpdatedTime(workEnvironment: WorkEnvironment): Int =
        workEnvironment.getAccountPreference()
            .getInt(KEY__CONTACT_LAST_UPDATE_TIME, 0)

    fun setLastUpdateTime(workEnvironment: WorkEnvironment, lastUpdateTime: Int) {
        workEnvironment.getAccountPreference()
            .edit()
            .putInt(KEY__CONTACT_LAST_UPDATE_TIME, lastUpdateTime)
            .apply()
    }

    /**
     * A missing key yields a null string, Gson returns null for it, and orEmpty turns that into an
     * empty list.
     */
    fun getChangedContactIDs(workEnvironment: WorkEnvironment): List<Int> {
        // The element type is given so that the ids are read back as Int, not Double
        return workEnvironment.getAccountPreference()
            .getString(KEY__CHANGE_CONTACT__IDS, null)
            .let { json -> Gson().fromJson<List<Int>?>(json, object : TypeToken<List<Int>>() {}.type) }
            .orEmpty()
    }

    fun insertChangedContactIDs(workEnvironment: WorkEnvironment, contactIds: List<Int>) {
        // Read-modify-write: the new ids are appended, and distinct keeps the first occurrence of
        // each. For example, stored [3, 5] plus [5, 7] is saved as [3, 5, 7].
        val ids = getChangedContactIDs(workEnvironment) + contactIds
        setChangedContactIDs(workEnvironment, ids = ids.distinct())
    }

    fun removeChangedContactIDs(workEnvironment: WorkEnvironment, contactIds: List<Int>) {
        // List minus drops every occurrence of each given id and ignores ids that are not stored.
        // For example, [3, 5, 7] minus [5, 9] is saved as [3, 7].
        val ids = getChangedContactIDs(workEnvironment) - contactIds
        setChangedContactIDs(workEnvironment, ids)
    }

    private fun setChangedContactIDs(workEnvironment: WorkEnvironment, ids: List<Int>) {
        // An empty list is written as the JSON "[]" instead of removing the key.
        val json = Gson().toJson(ids)
        workEnvironment.getAccountPreference()
            .edit()
            .putString(KEY__CHANGE_CONTACT__IDS, json)
            .apply()
    }

    /**
     * The stored value is 0 when unset, so passing 0 returns true whenever no suggested book was
     * recorded; the other two checks behave the same way.
     */
    fun isSuggestedAddressBook(addressBookId: Int): Boolean = getSuggestedAddressBook() == addressBookId

    fun isMyContactAddressBook(addressBookId: Int): Boolean = getMyContactAddressBook() == addressBookId

    fun isTeamContactAddressBook(addressBookId: Int): Boolean = getTeamContactAddressBookId() == addressBookId

    private fun getSuggestedAddressBook(): Int = getSpecificAddressBookId(KEY__SUGGESTED__ADDRESS_BOOK_ID)

    private fun getMyContactAddressBook(): Int = getSpecificAddressBookId(KEY__MY_CONTACT__ADDRESS_BOOK_ID)

    fun getTeamContactAddressBookId(): Int = getSpecificAddressBookId(KEY__TEAM_CONTACT__ADDRESS_BOOK_ID)

    /**
     * Always reads from the current mail work environment, never from a caller-supplied one.
     */
    private fun getSpecificAddressBookId(targetAddressBookKey: String): Int {
        val mailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        return mailWorkEnvironment.getAccountPreference().getInt(targetAddressBookKey, 0)
    }

    fun updateSpecificAddressBookIds(
        workEnvironment: WorkEnvironment,
        addressBooks: List<ContactGroup>,
    ) {
        // Only the first group of each type counts. A missing type stores 0, which overwrites any
        // earlier id, and all three ids are committed in a single edit.
        val suggestedAddressBookId = addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__SUGGESTED }?.serverId ?: 0
        val myContactAddressBookId = addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__MY_CONTACTS }?.serverId ?: 0
        val teamContactAddressBookId = addressBooks.firstOrNull { it.type == ContactGroup.Type.ADDRESS_BOOK__TEAM_CONTACT }?.serverId ?: 0

        workEnvironment.getAccountPreference()
            .edit()
            .putInt(KEY__SUGGESTED__ADDRESS_BOOK_ID, suggestedAddressBookId)
            .putInt(KEY__MY_CONTACT__ADDRESS_BOOK_ID, myContactAddressBookId)
            .putInt(KEY__TEAM_CONTACT__ADDRESS_BOOK_ID, teamContactAddressBookId)
            .apply()
    }

}
