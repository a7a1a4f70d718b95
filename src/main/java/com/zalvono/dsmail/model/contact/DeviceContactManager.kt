package com.zalvono.dsmail.model.contact

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.IfContactItem
import com.zalvono.dsmail.providers.common.CommonDbUtil

/**
 * Manager for device contacts.
 */
class DeviceContactManager(private val mContext: Context) {

    companion object {
        /**
         * get an intent for "save contact to local address book"
         */
        private fun getIntentToSaveContactToLocal(contact: IfContactForEdit): Intent {
            val intent = Intent(Intent.ACTION_INSERT)
            intent.type = ContactsContract.Contacts.CONTENT_TYPE
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.fullName)

            if (!TextUtils.isEmpty(contact.company)) {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company)
            }

            if (!TextUtils.isEmpty(contact.jobTitle)) {
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.jobTitle)
            }

            val mailItemList = contact.mailItemList
            // The insert intent has only primary, secondary and tertiary slots, so items past the
            // third are dropped.
            for (i in 0 until 3) {
                if (mailItemList.size > i) {
                    updateSaveIntentWithMail(intent, mailItemList[i], i)
                }
            }

            val phoneItemList = contact.phoneItemList
            for (i in 0 until 3) {
                if (phoneItemList.size > i) {
                    updateSaveIntentWithPhone(intent, phoneItemList[i], i)
                }
            }

            return intent
        }

        /**
         * update "recently save contact intent" with specific item
         *
         * @param intent       the original intent
         * @param mailItem the specific mail item
         * @param idx      index of all data. should be 0, 1 or 2
         */
        private fun updateSaveIntentWithMail(intent: Intent, mailItem: IfContactItem<String>, idx: Int) {
            // Any idx other than 0 or 1 maps to the tertiary keys.
            val emailKey = when (idx) {
                0 -> ContactsContract.Intents.Insert.EMAIL
                1 -> ContactsContract.Intents.Insert.SECONDARY_EMAIL
                else -> ContactsContract.Intents.Insert.TERTIARY_EMAIL
            }
            val emailTypeKey = when (idx) {
                0 -> ContactsContract.Intents.Insert.EMAIL_TYPE
                1 -> ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE
                else -> ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE
            }
            val helper = mailItem.generateDataTypeHelperForMail()
            intent.putExtra(emailKey, mailItem.data)
            updateSaveIntent(intent, helper, idx, ContactsContract.Intents.Insert.EMAIL_ISPRIMARY, emailTypeKey)
        }

        /**
         * update "recently save contact intent" with specific item
         *
         * @param intent
         * @param phoneItem the specific phone item
         * @param idx       index of all data. should be 0, 1 or 2
         */
        private fun updateSaveIntentWithPhone(intent: Intent, phoneItem: IfContactItem<String>, idx: Int) {
            val phoneKey = when (idx) {
                0 -> ContactsContract.Intents.Insert.PHONE
                1 -> ContactsContract.Intents.Insert.SECONDARY_PHONE
                else -> ContactsContract.Intents.Insert.TERTIARY_PHONE
            }
            val phoneTypeKey = when (idx) {
                0 -> ContactsContract.Intents.Insert.PHONE_TYPE
                1 -> ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE
                else -> ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE
            }
            val helper = phoneItem.generateDataTypeHelperForPhone()
            intent.putExtra(phoneKey, phoneItem.data)
            updateSaveIntent(intent, helper, idx, ContactsContract.Intents.Insert.PHONE_ISPRIMARY, phoneTypeKey)
        }

        /**
         * update "recently save contact intent" with mail or phone, because intent keys of mail & phone are similar
         *
         * @see updateSaveIntentWithMail
         * @see updateSaveIntentWithPhone
         */
        private fun updateSaveIntent(
            intent: Intent,
            helper: DataTypeHelper,
            idx: Int,
            isPrimaryKey: String,
            pEmailTypeKey: String
        ) {
            // The type extra reuses one key for two kinds of value: an Int for a defined type, a
            // String for a custom label. Undefined adds no type extra.
            when (helper.dataType) {
                DataType.Main -> {
                    // Only the first slot can be flagged primary.
                    if (idx == 0) {
                        intent.putExtra(isPrimaryKey, true)
                    }
                    // A type of 0 means none was given, so the key is omitted.
                    if (helper.definedType > 0) {
                        intent.putExtra(pEmailTypeKey, helper.definedType)
                    }
                }
                DataType.DefinedType -> intent.putExtra(pEmailTypeKey, helper.definedType)
                DataType.Custom -> intent.putExtra(pEmailTypeKey, helper.customLabel)
                else -> {}
            }
        }
    }

    /**
     * Insertion order follows the cursor, and entries equal under ContactEntry equality are kept
     * once. Guarded by synchronizing on itself.
     */
    private val mDeviceContactEntryList = LinkedHashSet<ContactEntry>()

    /**
     * query device contact list. (Currently only Email)
     */
    fun loadDeviceContacts() {
        // The query runs outside the lock, so readers are not blocked during it. The set is then
        // cleared and refilled under the lock.
        val cursorItem = CommonDbUtil.queryDataList(
            mContext,
            ContactsContract.CommonDataKinds.Email.CONTENT_URI
        ) { cursor -> convertCursorToContactEntry(cursor) }

        synchronized(mDeviceContactEntryList) {
            mDeviceContactEntryList.clear()
            mDeviceContactEntryList.addAll(cursorItem)
        }
    }

    /**
     * Maps one Email data row to an entry. A null cursor yields null.
     */
    private fun convertCursorToContactEntry(cursor: Cursor?): ContactEntry? {
        if (cursor == null) return null
        val displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)
        val emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)
        // Without a name of its own, the address takes its contact's display name.
        val displayName = cursor.getString(displayNameIndex).takeUnless { it.isNullOrEmpty() }
            ?: cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
        val email = cursor.getString(emailIndex)
        return ContactEntry.getInstance(displayName, email)
    }

    /**
     * save contact to local address book
     */
    fun createContact(contact: IfContactForEdit, context: Context) {
        // ACTION_INSERT opens the contacts editor prefilled with these fields. Nothing is saved by
        // this call itself.
        val intent = getIntentToSaveContactToLocal(contact)
        context.startActivity(intent)
    }

    /**
     * get contact entries
     *
     * @return list of contact entry
     */
    fun getContactEntryList(): List<ContactEntry> = synchronized(mDeviceContactEntryList) {
        // Returns a copy taken under the lock, so callers can iterate while a reload runs.
        ArrayList(mDeviceContactEntryList)
    }

    /**
     * Data types of a contact item:
     *  1) Main - will set main-type field, and the defined type if there is one
     *  2) DefinedType - will set defined type
     *  3) Custom - will set custom type, will set label directly
     *  4) Undefined - nothing is set
     */
    enum class DataType {
        Main,
        DefinedType,
        Custom,
        Undefined
    }

    /**
     * helper class for generate data type
     */
    class DataTypeHelper {
        /**
         * A new helper is Undefined with no type or label.
         */
        var dataType: DataType = DataType.Undefined
            private set
        var definedType: Int = 0
            private set
        var customLabel: String? = null
            private set

        /**
         * Resets definedType to 0, so no type extra is written for this item.
         */
        fun setAsMain() {
            dataType = DataType.Main
            definedType = 0
        }

        fun setAsMainWithType(type: Int) {
            dataType = DataType.Main
            definedType = type
        }

        fun setAsDefinedType(type: Int) {
            dataType = DataType.DefinedType
            definedType = type
        }

        /**
         * definedType is left as it was. The Custom branch reads only the label.
         */
        fun setAsCustom(customLabel: String?) {
            dataType = DataType.Custom
            this.customLabel = customLabel
        }

        /**
         * Only the kind changes; definedType and customLabel keep earlier values.
         */
        fun setAsUndefined() {
            dataType = DataType.Undefined
        }
    }
}
