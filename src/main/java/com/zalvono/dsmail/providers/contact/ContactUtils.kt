/*
 * Keeps the local contact database in step with server data and reads it back, all through a
 * ContentProvider. Reads hand a row mapper (one of the convertCursorTo functions) to
 * CommonDbUtil.queryData or queryDataList. Writes first read the current rows, compare them with
 * the server data, and turn the result into delete, insert and update ContentProviderOperations.
 * The whole list then goes to CommonDbUtil.applyOperations in a single call. The order in which
 * operations are added matters. Column names are literal strings that must match between the
 * ContentValues writers and the cursor readers.
 */
package com.zalvono.dsmail.providers.contact

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.contact.data.ContactAvatarData
import com.zalvono.dsmail.model.contact.data.ContactGroup
import com.zalvono.dsmail.model.contact.data.ContactGroupMember
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.util.StringUtil
import java.text.Collator
import java.util.Comparator
import java.util.function.Function

/**
 * A stateless singleton: every function works only on its arguments and the provider, and the only
 * fields are constants.
 */
object ContactUtils {

    private val LOG_TAG = "ContactUtils"
    private const val SEPARATOR_MAIL_LIST = ", "


    // region Query
    /**
     * Get contact by ID
     */
    fun queryContact(context: Context, contactId: Int): SimpleContact? {
        // The URI addresses one contact row. convertCursorToContact returns null for a cursor with
        // no rows, so the mapper yields null rather than a contact when the id is not stored.
        val contentUri = ContactColumns.getContentUri(contactId)
        return CommonDbUtil.queryData(context, contentUri) { cursor -> convertCursorToContact(cursor) }
    }

    /**
     * Maps every contact row. updateContact uses this list as the old state, to decide whether
     * each changed contact is an insert or an update.
     */
    fun queryContactList(context: Context): List<SimpleContact> {
        // via ContentProvider
        return CommonDbUtil.queryDataList(context, ContactColumns.CONTENT_URI) { cursor ->
            convertCursorToContact(cursor)
        }
    }

    fun queryContactGroupList(context: Context): Collection<ContactGroup> {
        // via ContentProvider
        return CommonDbUtil.queryDataList(context, ContactGroupColumns.CONTENT_URI) { cursor ->
            convertCursorToContactGroup(cursor)
        }
    }

    /**
     * Get all contact group members
     */
    fun queryContactGroupMemberList(context: Context): Collection<ContactGroupMember> {
        // via ContentProvider
        return CommonDbUtil.queryDataList(context, ContactGroupMemberColumns.CONTENT_URI) { cursor ->
            convertCursorToContactGroupMember(cursor)
        }
    }

    /**
     * The category is encoded in the URI, so the provider does the filtering. updateContact calls
     * this with AddressBook to find the membership rows it replaces.
     */
    private fun queryContactGroupMemberList(
        context: Context,
        category: ContactGroup.Category
    ): Collection<ContactGroupMember> {
        val contentUri = ContactGroupMemberColumns.getContentUriByCategory(category)
        // via ContentProvider
        return CommonDbUtil.queryDataList(context, contentUri) { cursor ->
            convertCursorToContactGroupMember(cursor)
        }
    }

    /**
     * Loads every group and filters in memory, returning the numeric server ids of address books
     * only.
     */
    fun queryAddressBookServerIds(context: Context): List<Int> {
        return queryContactGroupList(context)
            .filter { group -> group.category == ContactGroup.Category.AddressBook }
            .map { group -> group.serverId }
    }

    /**
     * Same filter as above but returns the string contactGroupId. replaceAllAddressBook compares
     * on this key, and the same key addresses rows through ContactGroupColumns.getContentUri.
     */
    private fun queryAddressBookContactGroupIds(context: Context): Collection<String> {
        return queryContactGroupList(context)
            .filter { group -> group.category == ContactGroup.Category.AddressBook }
            .map { group -> group.contactGroupId }
    }

    /**
     * Returns the id of the first stored contact whose address list holds this exact address, or
     * null if the address is invalid or no row has it.
     */
    fun queryContactId(context: Context, emailAddress: EmailAddress): Int? {
        // Return null if the input email address is invalid
        if (!emailAddress.isValid()) {
            return null
        }

        val address: String = emailAddress.address

        val contentUri = ContactColumns.getContentUriByMail(address)
        val returnedColumns = arrayOf("id", "email_list")

        // The mapper walks the cursor itself with moveToNext and returns from queryData at the
        // first match. It returns null only after every row has been checked.
        return CommonDbUtil.queryData(context, contentUri, returnedColumns) { cursor ->
            while(!cursor.isAfterLast) {
                val idColumnIndex = cursor.getColumnIndex("id")
                val emailListColumnIndex = cursor.getColumnIndex("email_list")
                // A null email_list becomes an empty string, which parses to no addresses, so that
                // row can never match.
                val emailList = cursor.getString(emailListColumnIndex) ?: ""
                // act as SQL operator "like"
                val isExist = EmailAddress.toMailList(emailList, true).contains(emailAddress.address)

                if (isExist) {
                    return@queryData cursor.getInt(idColumnIndex)
                }

                // ready to go to next row
                cursor.moveToNext()
            }

            return@queryData null
        }
    }

    /**
     * Projects only two columns, so it stays cheap on large address books. The flag is stored as
     * an integer, and any value above 0 counts as true. If an id appeared twice, toMap would keep
     * the last row's value.
     */
    fun queryIdWithAvatarMap(context: Context): Map<Int, Boolean> {
        return CommonDbUtil.queryDataList(
            context,
            ContactColumns.CONTENT_URI,
            arrayOf(
                "id",
                "is_with_avatar"
            )
        ) { cursor ->
            val idColumnIndex = cursor.getColumnIndex("id")
            val withAvatarColumnIndex = cursor.getColumnIndex("is_with_avatar")

            val id = cursor.getInt(idColumnIndex)
            val isWithAvatar = cursor.getInt(withAvatarColumnIndex) > 0

            return@queryDataList id to isWithAvatar
        }.toMap()
    }

    // endregion

    // region Update

    /**
     * Update contact data
     *  - Insert new contacts
     *  - Remove old contacts
     *  - Update changed contacts
     *
     * @param context [Context] for ContentProvider
     * @param changedContacts contact list to update
     * @param newContactIds ID list from server (to be used for remove)
     *                      - When running in "Delta sync" mode, this *MUST* be null
     *                      - When running in "Full sync" mode, this *MUST NOT* be null
     */
    fun updateContact(
        context: Context,
        changedContacts: Collection<SimpleContact>,
        newContactIds: Collection<Int>? = null
    ) {
        // Snapshot of the stored contacts before any write. Its ids split changedContacts into
        // inserts and updates, and in full sync they give the deletions.
        val oldContacts: Collection<SimpleContact> = queryContactList(context)
        val oldContactIds: Collection<Int> = oldContacts.map { it.contactId }
        val changedContactIds = changedContacts.map { it.contactId }

        // Read required resources, build all operations, and then write to DB at once
        val operations = ArrayList<ContentProviderOperation>()

        // When running in "Full sync" mode, `newContactIds` is not null
        // -> should remove contacts in advance
        if (newContactIds != null) {
            // Remove outdated avatars from storage
            val deletedContactIds = oldContactIds - newContactIds
            // For example, old {1, 2, 3} and new {2, 3, 4} give {1}. Avatar files for contact 1
            // are removed straight away, outside the database batch, so they are gone even if the
            // batch later fails.
            ContactAvatarUtils.removeAvatars(StatusManager.getMailWorkEnvironmentInstance(), deletedContactIds)
            // Remove outdated data from database
            operations.addAll(convertToDeleteContactOperation(oldContactIds, newContactIds))
        }
        // With old {1, 2, 3} and changed contacts {3, 4}, contact 4 gets an insert and contact 3
        // gets an update. In full sync these follow the delete operations already in the list.
        operations.addAll(convertToInsertContactOperation(oldContactIds, changedContacts))
        operations.addAll(convertToUpdateContactOperation(oldContactIds, changedContacts))
        // Address-book membership is rebuilt for every changed contact. Its existing AddressBook
        // membership rows are dropped and one row is re-added from its addressBookId, so a contact
        // that moved to another address book keeps only the new link.
        val oldAddressBookContactGroupMembers =
            queryContactGroupMemberList(context, ContactGroup.Category.AddressBook)
        val outdatedContactGroupMembers = oldAddressBookContactGroupMembers.filter { member ->
            changedContactIds.contains(member.contactId)
        }
        // Deletes are queued before the inserts on the next line. A contact that stays in the same
        // address book gets a delete and an insert for the same (group, contact) pair, and this
        // order removes the old row while the new row survives.
        operations.addAll(convertToDeleteContactGroupMemberOperation(outdatedContactGroupMembers))
        operations.addAll(convertToInsertAddressBookContactGroupMemberOperation(changedContacts))

        // Write to DB at once
        CommonDbUtil.applyOperations(context, operations)
    }

    /**
     * Update all the address books from server into database
     */
    fun replaceAllAddressBook(context: Context, newAddressBooks: List<ContactGroup>) {

        // Compares on contactGroupId. For example, old {"A", "B"} and new {"B", "C"} produce a
        // delete for A, an insert for C and an update for B. Only stored AddressBook ids are read,
        // so groups of other categories never count as old here.
        val oldAddressBookIds = queryAddressBookContactGroupIds(context)

        val operations = ArrayList<ContentProviderOperation>()
        operations.addAll(convertToDeleteContactGroupOperation(oldAddressBookIds, newAddressBooks))
        operations.addAll(convertToInsertContactGroupOperation(oldAddressBookIds, newAddressBooks))
        operations.addAll(convertToUpdateContactGroupOperation(oldAddressBookIds, newAddressBooks))

        CommonDbUtil.applyOperations(context, operations)
    }

    /**
     * Update data to org table and update relation data
     */
    fun replaceAllLabelAndUpdateMember(
        context: Context,
        newLabels: List<Pair<ContactGroup, List<Int>>>
    ) {
        // Unlike address books, labels are not compared. One delete clears every Label-category
        // group, then all new label groups and one membership row per (label, contact id) pair are
        // inserted. The delete must come first so the re-inserted groups are not removed by it.
        val newGroups: List<ContactGroup> = newLabels.map { (group, _) -> group }

        val deleteOperation =
            ContentProviderOperation.newDelete(ContactGroupColumns.getContentUriByCategory(ContactGroup.Category.Label))
                .build()
        val operations = ArrayList<ContentProviderOperation>()
        operations.add(deleteOperation)
        operations.addAll(convertToInsertContactGroupOperation(newGroups))
        operations.addAll(convertToInsertContactGroupMemberOperation(newLabels))

        CommonDbUtil.applyOperations(context, operations)
    }

    fun updateStarredContacts(
        context: Context,
        newLabels: List<Pair<ContactGroup, List<Int>>>
    ) {

        // Takes the contact ids of the first label whose type is LABEL_STAR. If there is no such
        // label the list is empty, and the reset below leaves every contact unstarred.
        val starContactIds = newLabels
            .find { (group, _) -> group.type == ContactGroup.Type.LABEL_STAR }
            ?.let { (_, ids) -> ids }
            ?: emptyList()

        val operations = ArrayList<ContentProviderOperation>()

        // Clears is_starred on every contact, then the following operations set it to true for
        // each starred id. For ids [5, 9], only contacts 5 and 9 end up starred. If this reset ran
        // last, it would clear every star.
        val resetStarOperation = ContentProviderOperation
            .newUpdate(ContactColumns.CONTENT_URI)
            .withValue("is_starred", false)
            .build()

        operations.add(resetStarOperation)
        operations.addAll(convertToUpdateStarOperations(starContactIds))

        CommonDbUtil.applyOperations(context, operations)
    }

    /**
     * Writes only the is_with_avatar flags: one update per entry, true when that entry's avatar is
     * non-empty. Avatar files are not touched here.
     */
    fun updateAvatarsInfo(
        context: Context,
        contactAvatarDataList: List<ContactAvatarData>
    ) {
        val operations = ArrayList<ContentProviderOperation>()
        operations.addAll(convertToUpdateAvatarOperations(contactAvatarDataList))
        CommonDbUtil.applyOperations(context, operations)
    }

    /**
     * Same pattern as replaceAllLabelAndUpdateMember, but for the Group category: one delete for
     * the category, then the groups are inserted and one membership row is added per (group,
     * contact id) pair.
     */
    fun replaceAllGroupAndUpdateMember(
        context: Context,
        newGroups: List<Pair<ContactGroup, List<Int>>>
    ) {
        // Update data to org table and update relation data
        val newContactGroups: List<ContactGroup> = newGroups.map { (group, _) -> group }

        val deleteOperation =
            ContentProviderOperation.newDelete(ContactGroupColumns.getContentUriByCategory(ContactGroup.Category.Group))
                .build()
        val operations = ArrayList<ContentProviderOperation>()
        operations.add(deleteOperation)
        operations.addAll(convertToInsertContactGroupOperation(newContactGroups))
        operations.addAll(convertToInsertContactGroupMemberOperation(newGroups))

        CommonDbUtil.applyOperations(context, operations)
    }

    fun notifyContactChange() {
        // Returns silently when there is no user component or contact manager.
        val contactManager = App.getInstance().userComponent?.contactManager()?.synoContactManager ?: return

        (contactManager as? SynoContactManager)?.notifyContactChangedIfNecessary(true)
    }

    fun <T> getContactComparator(keyExtractor: Function<T, String>): Comparator<T> {
        // Each key is extracted and then has its leading quote characters removed, so a name
        // written in quotes sorts by its text rather than at the position of the quote.
        val normalizedKeyExtractor = keyExtractor.andThen(ContactUtils::getSubstringForCompare)
        val collator = Collator.getInstance()
        // Compare base letters only, ignoring accents and case
        collator.strength = Collator.PRIMARY

        return Comparator.comparing(normalizedKeyExtractor, collator)
    }

    /**
     * Skips the leading quote characters of the input
     */
    fun getSubstringForCompare(input: String): String {
        // When StringUtil gives no index, the start index falls back to 0 and the whole input is
        // compared.
        val firstQuoteIndex = StringUtil.getFirstNonQuoteIndex(input) ?: 0

        return input.substring(firstQuoteIndex)
    }

    // endregion

    // region Internal Operations

    /**
     * Delete the contact if it is not contained in the new list
     */
    private fun convertToDeleteContactOperation(
        oldContactIds: Collection<Int>,
        newContactIds: Collection<Int>
    ): Collection<ContentProviderOperation> {
        // subtract returns a set, so an id listed twice still gets only one delete operation.
        val toBeDeletedContactIds = oldContactIds.subtract(newContactIds)

        return toBeDeletedContactIds.map { contactId ->
            ContentProviderOperation.newDelete(ContactColumns.getContentUri(contactId)).build()
        }
    }

    /**
     * Insert the contact if it doesn't exist in current contact list
     */
    private fun convertToInsertContactOperation(
        oldContactIds: Collection<Int>,
        changedContacts: Collection<SimpleContact>
    ): Collection<ContentProviderOperation> {
        // Contacts whose id is not stored yet become inserts into the table URI.
        val toBeInsertedContacts = changedContacts.filter { contact ->
            !oldContactIds.contains(contact.contactId)
        }

        return toBeInsertedContacts.map { newContact ->
            val updateValues = convertContactToContentValues(newContact, true)
            ContentProviderOperation.newInsert(ContactColumns.CONTENT_URI)
                .withValues(updateValues)
                .build()
        }
    }

    /**
     * Update the contact if it exists in current contact list
     */
    private fun convertToUpdateContactOperation(
        oldContactIds: Collection<Int>,
        changedContacts: Collection<SimpleContact>
    ): Collection<ContentProviderOperation> {
        val toBeUpdatedContacts = changedContacts.filter { contact ->
            oldContactIds.contains(contact.contactId)
        }

        // Updates address the row by contact id and pass false, so an existing is_with_avatar
        // value is left as it is.
        return toBeUpdatedContacts.map { updateContact ->
            val updateValues = convertContactToContentValues(updateContact, false)
            ContentProviderOperation.newUpdate(ContactColumns.getContentUri(updateContact.contactId))
                .withValues(updateValues)
                .build()
        }
    }

    /**
     * Delete the address book if it is not contained in the new list
     */
    private fun convertToDeleteContactGroupOperation(
        oldContactGroupIds: Collection<String>,
        newContactGroups: Collection<ContactGroup>
    ): Collection<ContentProviderOperation> {
        // Old ids are compared with the new groups' contactGroupId, and each group that is no
        // longer present gets a delete by its URI.
        val newContactGroupIds = newContactGroups.map { group -> group.contactGroupId }
        val toBeDeletedContactGroupIds = oldContactGroupIds.subtract(newContactGroupIds)

        return toBeDeletedContactGroupIds.map { contactGroupId ->
            ContentProviderOperation.newDelete(ContactGroupColumns.getContentUri(contactGroupId)).build()
        }
    }

    /**
     * Insert the contact group if it doesn't exist in current contact group list
     */
    private fun convertToInsertContactGroupOperation(
        oldContactGroupIds: Collection<String>,
        newContactGroups: Collection<ContactGroup>
    ): Collection<ContentProviderOperation> {
        // Only groups whose id is not stored yet are passed on to the insert overload below.
        val toBeInsertedGroups = newContactGroups.filter { group ->
            !oldContactGroupIds.contains(group.contactGroupId)
        }

        return convertToInsertContactGroupOperation(toBeInsertedGroups)
    }

    /**
     * This overload inserts unconditionally. It is used after the comparison above and by the
     * label and group replacements, which have already deleted the whole category.
     */
    private fun convertToInsertContactGroupOperation(
        toBeInsertedGroups: Collection<ContactGroup>
    ): Collection<ContentProviderOperation> {
        return toBeInsertedGroups.map { newGroup ->
            val insertValues = convertContactGroupToContentValues(newGroup)
            ContentProviderOperation.newInsert(ContactGroupColumns.CONTENT_URI)
                .withValues(insertValues)
                .build()
        }
    }

    /**
     * Update the address book if it exists in current address book list
     */
    private fun convertToUpdateContactGroupOperation(
        oldContactGroupIds: Collection<String>,
        newContactGroups: Collection<ContactGroup>
    ): Collection<ContentProviderOperation> {
        // Groups that are already stored are rewritten with all five columns through their id URI.
        val toBeUpdatedGroups = newContactGroups.filter { group ->
            oldContactGroupIds.contains(group.contactGroupId)
        }

        return toBeUpdatedGroups.map { updateGroup ->
            val updateValues = convertContactGroupToContentValues(updateGroup)
            ContentProviderOperation.newUpdate(ContactGroupColumns.getContentUri(updateGroup.contactGroupId))
                .withValues(updateValues)
                .build()
        }
    }

    /**
     * Delete the address book and contact relation from the relation table
     */
    private fun convertToDeleteContactGroupMemberOperation(
        toBeDeletedMembers: Collection<ContactGroupMember>
    ): Collection<ContentProviderOperation> {
        // Each membership row is addressed by its (group id, contact id) pair, so only that single
        // link is removed.
        return toBeDeletedMembers.map { contactGroupMember ->
            ContentProviderOperation.newDelete(
                ContactGroupMemberColumns.getContentUri(
                    contactGroupMember.contactGroupId, contactGroupMember.contactId
                )
            ).build()
        }
    }

    /**
     * Insert the address book and contact relation into the relation table
     */
    private fun convertToInsertAddressBookContactGroupMemberOperation(
        changedContacts: Collection<SimpleContact>
    ): Collection<ContentProviderOperation> {
        // Each changed contact gets exactly one AddressBook link. The group id is built by
        // ContactGroup.getContactGroupId from the category and the contact's addressBookId.
        val category = ContactGroup.Category.AddressBook

        return changedContacts.map { newContact ->
            val contactGroupId =
                ContactGroup.getContactGroupId(category, newContact.addressBookId)

            convertToInsertContactGroupMemberOperation(
                category, contactGroupId, newContact.contactId
            )
        }
    }

    /**
     * Flattens the pairs into rows. [(G1, [1, 2]), (G2, [3])] gives three inserts, and a group
     * with an empty id list adds none.
     */
    private fun convertToInsertContactGroupMemberOperation(
        toBeInsertedMembers: List<Pair<ContactGroup, List<Int>>>
    ): Collection<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()

        for ((contactGroup, contactIds) in toBeInsertedMembers) {
            for (contactId in contactIds) {
                val operation = convertToInsertContactGroupMemberOperation(
                    contactGroup.category, contactGroup.contactGroupId, contactId
                )
                operations.add(operation)
            }
        }


        return operations
    }

    /**
     * Builds a single insert into the membership table, storing the category name together with
     * the group and contact ids.
     */
    private fun convertToInsertContactGroupMemberOperation(
        category: ContactGroup.Category,
        contactGroupId: String,
        contactId: Int
    ): ContentProviderOperation {
        return ContentProviderOperation.newInsert(ContactGroupMemberColumns.CONTENT_URI)
            .withValues(
                convertContactGroupMemberToContentValues(
                    category,
                    contactGroupId,
                    contactId
                )
            )
            .build()
    }

    // endregion

    // region Convert cursor
    /*
     * To avoid reflection, a cursor can be mapped to data object manually
     */

    internal fun convertCursorToContact(cursor: Cursor?): SimpleContact? {
        // A null or empty cursor yields null. Otherwise only the row the cursor currently points
        // to is read.
        if (cursor == null || cursor.count == 0) return null

        val contactIdColumnIndex = cursor.getColumnIndex("id")
        val addressBookIdColumnIndex =
            cursor.getColumnIndex("address_book_id")
        val fullNameColumnIndex = cursor.getColumnIndex("full_name")
        val nickNameColumnIndex = cursor.getColumnIndex("nick_name")
        val primaryColumnIndex = cursor.getColumnIndex("primary_mail")
        val emailListColumnIndex = cursor.getColumnIndex("email_list")
        val starredColumnIndex = cursor.getColumnIndex("is_starred")
        val editableColumnIndex = cursor.getColumnIndex("is_editable")
        val typeIndex = cursor.getColumnIndex("type")

        val contactId = cursor.getInt(contactIdColumnIndex)
        val addressBookId = cursor.getInt(addressBookIdColumnIndex)
        val fullName = cursor.getString(fullNameColumnIndex) ?: ""
        // nickName and primaryMail stay nullable. Only fullName and the email list fall back to
        // empty strings.
        val nickName = cursor.getString(nickNameColumnIndex)
        val primaryMail = cursor.getString(primaryColumnIndex)
        val isStarred = cursor.getInt(starredColumnIndex) > 0
        val isEditable = cursor.getInt(editableColumnIndex) > 0
        val emailListString = cursor.getString(emailListColumnIndex) ?: ""
        val emailList = EmailAddress.toMailList(emailListString, true)
        // The stored integer is the enum ordinal written by convertContactToContentValues. It is
        // used as an index into SimpleContact.Type.values(), so reordering that enum changes the
        // meaning of stored rows. A value outside the range throws ArrayIndexOutOfBoundsException.
        val typeInt = cursor.getInt(typeIndex)

        return SimpleContact(
            contactId, addressBookId, fullName, nickName, SimpleContact.Type.values()[typeInt],
            isStarred, isEditable, primaryMail, emailList
        )
    }

    internal fun convertCursorToContactGroup(cursor: Cursor?): ContactGroup? {
        if (cursor == null || cursor.count == 0) return null

        // The stored id column is not read here. The group is rebuilt from its category, server
        // id, name and type.
        val serverId = cursor.getInt(cursor.getColumnIndex("server_id"))
        val name = cursor.getString(cursor.getColumnIndex("name")) ?: ""
        val type = cursor.getInt(cursor.getColumnIndex("type"))
        // A null category is read as Group.
        val categoryAsString =
            cursor.getString(cursor.getColumnIndex("category"))
                ?: ContactGroup.Category.Group.name
        // valueOf throws IllegalArgumentException for a name that no enum constant has. Stored
        // values come from category.name in the writer below.
        val category = ContactGroup.Category.valueOf(categoryAsString)

        return ContactGroup(category, serverId, name, type)
    }

    internal fun convertCursorToContactGroupMember(cursor: Cursor?): ContactGroupMember? {
        if (cursor == null || cursor.count == 0) return null

        val groupIdColumnIndex = cursor.getColumnIndex("group_id")
        val contactIdColumnIndex =
            cursor.getColumnIndex("contact_id")

        // A null group_id becomes an empty string rather than null.
        val groupId = cursor.getString(groupIdColumnIndex) ?: ""
        val contactId = cursor.getInt(contactIdColumnIndex)

        return ContactGroupMember(groupId, contactId)
    }

    // endregion

    // region Convert data
    /*
        To avoid reflection, a data object can be mapped to ContentValues manually
     */

    private fun convertContactGroupToContentValues(contactGroup: ContactGroup): ContentValues {
        // The id written here is contactGroupId, the same key that the comparison and the update
        // and delete URIs use.
        val updateValues = ContentValues()
        updateValues.put("id", contactGroup.contactGroupId)
        updateValues.put("server_id", contactGroup.serverId)
        updateValues.put("category", contactGroup.category.name)
        updateValues.put("name", contactGroup.name)
        updateValues.put("type", contactGroup.typeValue)

        return updateValues
    }

    private fun convertContactToContentValues(
        contact: SimpleContact,
        forInsert: Boolean
    ): ContentValues {
        // Reversed by EmailAddress.toMailList(…, true) in the cursor readers and in
        // queryContactId.
        val emailListString = TextUtils.join(SEPARATOR_MAIL_LIST, contact.mailList)

        val values = ContentValues()
        values.put("id", contact.contactId)
        values.put("address_book_id", contact.addressBookId)
        values.put("full_name", contact.fullName)
        values.put("nick_name", contact.nickName)
        values.put("primary_mail", contact.primaryMail)
        // Boolean values are stored by SQLite as 1 or 0. The cursor readers turn them back into
        // booleans with > 0.
        values.put("is_starred", contact.isStarred)
        values.put("is_editable", contact.isEditable)
        values.put("email_list", emailListString)
        values.put("type", contact.type.ordinal)
        // On update the avatar column is left out entirely, so a sync of contact data does not
        // reset a flag that updateAvatarsInfo set.
        if (forInsert) {
            // Newly inserted contacts start without an avatar
            values.put("is_with_avatar", false)
        }

        return values
    }

    private fun convertContactGroupMemberToContentValues(
        category: ContactGroup.Category,
        groupId: String,
        contactId: Int
    ): ContentValues {
        val values = ContentValues()
        values.put("category", category.name)
        values.put("group_id", groupId)
        values.put("contact_id", contactId)

        return values
    }

    // endregion


    private fun convertToUpdateStarOperations(starIds: Collection<Int>): Collection<ContentProviderOperation> {
        // One update per starred id, each setting the flag to true. It runs after the reset in
        // updateStarredContacts, which makes the final state exact.
        return starIds.map { id ->
            ContentProviderOperation
                .newUpdate(ContactColumns.getContentUri(id))
                .withValue("is_starred", true)
                .build()
        }
    }

    private fun convertToUpdateAvatarOperations(avatarInfoList: Collection<ContactAvatarData>)
            : Collection<ContentProviderOperation> {
        // Destructures each entry into contact id and avatar data, so the field order of
        // ContactAvatarData decides which value is which.
        return avatarInfoList.map { (contactId, avatar) ->
            ContentProviderOperation
                .newUpdate(ContactColumns.getContentUri(contactId))
                .withValue("is_with_avatar", avatar.isNotEmpty())
                .build()
        }
    }
}
