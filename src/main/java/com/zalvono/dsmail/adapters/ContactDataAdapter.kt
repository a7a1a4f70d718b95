/*
 * Keeps an editable working copy of one contact (name fields, mail entries and phone entries) and
 * rebuilds a contact from it. setContact loads all of that state, and the base adapter binds mail
 * and phone rows through bindMailViewHolder and bindPhoneViewHolder. Each ContactDataViewHolder
 * writes the user's text and type choices straight into the item object it was bound to.
 * generateContact then combines the edited fields and item lists with the loaded contact. The item
 * lists and type lists are shared between the adapter and every inner view holder.
 */
package com.zalvono.dsmail.adapters

import com.zalvono.dsmail.databinding.ItemContactDataItemBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.data.Contact
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.IfContactItem
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.alert.AlertUtil

class ContactDataAdapter: AbstractContactDataAdapter() {
    companion object {
        private const val LOG_TAG = "ContactDataAdapter"
        /**
         * Mail rows offer only these four types unless a loaded item uses another one; setMailList
         * appends any such extra types.
         */
        private val sMailPredefinedTypeList = listOf(
            Contact.ContactPredefinedType.Undefined,
            Contact.ContactPredefinedType.Pref,
            Contact.ContactPredefinedType.Home,
            Contact.ContactPredefinedType.Work).map { Contact.ItemType(it) }
        /**
         * Phone rows get the same four base types plus Mobile, Phone and Fax.
         */
        private val sPhonePredefinedTypeList = listOf(
            Contact.ContactPredefinedType.Undefined,
            Contact.ContactPredefinedType.Pref,
            Contact.ContactPredefinedType.Home,
            Contact.ContactPredefinedType.Work,
            Contact.ContactPredefinedType.Mobile,
            Contact.ContactPredefinedType.Phone,
            Contact.ContactPredefinedType.Fax).map { Contact.ItemType(it) }
    }

    private val mBasicInfoList = listOf(
        ContactBasicInfoField.GivenName,
        ContactBasicInfoField.MiddleName,
        ContactBasicInfoField.FamilyName,
        ContactBasicInfoField.FullName,
        ContactBasicInfoField.NickName,
        ContactBasicInfoField.Company,
        ContactBasicInfoField.Department,
        ContactBasicInfoField.JobTitle,
    )

    /**
     * Starts as an empty Contact, so isRemoteEditable, contactId and generateContact still work
     * before setContact is called.
     */
    private var mContact = Contact()

    private val mContactMailItemList = mutableListOf<Contact.ContactItem<String>>()
    private val mContactPhoneItemList = mutableListOf<Contact.ContactItem<String>>()
    private var mMailTypeList: List<Contact.ItemType> = sMailPredefinedTypeList
    private var mPhoneTypeList: List<Contact.ItemType> = sPhonePredefinedTypeList

    override fun setContact(contactForEdit: IfContactForEdit) {
        // Any input that is not a Contact is replaced by an empty Contact. After that, every field
        // and list is reset from it, and nothing from the previous contact remains.
        val contact = (contactForEdit as? Contact) ?: Contact()
        mContact = contact
        // The name detail is cloned, so editing it leaves the source contact's name detail alone.
        mNameDetail = contact.nameDetail.clone()
        mFullName = contact.fullName
        mNickName = contact.nickName
        mCompany = contact.company
        mDepartment = contact.department
        mJobTitle = contact.jobTitle
        setMailList(contact.mailList)
        setPhoneList(contact.telList)
    }

    private fun setMailList(mailList: List<Contact.ContactItem<String>>) {
        mContactMailItemList.clear()
        // addAll copies the references into a new list, not the items themselves. The list can
        // change without touching the source, but edits to an item's data or type go into the same
        // objects that the source contact's mailList holds.
        mContactMailItemList.addAll(mailList)
        // Predefined types first, followed by any other types used by the items
        mMailTypeList = (sMailPredefinedTypeList union mailList.map { it.itemType }).toList()
    }

    private fun setPhoneList(phoneList: List<Contact.ContactItem<String>>) {
        mContactPhoneItemList.clear()
        mContactPhoneItemList.addAll(phoneList)
        // Predefined types first, followed by any other types used by the items
        mPhoneTypeList = (sPhonePredefinedTypeList union phoneList.map { it.itemType }).toList()
    }

    override val basicInfoList: List<ContactBasicInfoField> get() = mBasicInfoList

    override val isRemoteEditable: Boolean
        get() = mContact.isRemoteEditable

    override val contactId: Int get() = mContact.contactId

    /**
     * The cast is not checked, because generics are erased at runtime. The base class gets this
     * same backing list, so its adds and removes change mContactMailItemList directly.
     */
    @Suppress("UNCHECKED_CAST")
    override val mailItemList: MutableList<IfContactItem<String>>
        get() = mContactMailItemList as MutableList<IfContactItem<String>>

    @Suppress("UNCHECKED_CAST")
    override val phoneItemList: MutableList<IfContactItem<String>>
        get() = mContactPhoneItemList as MutableList<IfContactItem<String>>

    /**
     * Group types other than Mail and Phone are ignored.
     */
    override fun addEmptyItem(groupType: ContactInfoGroupType) {
        when(groupType) {
            ContactInfoGroupType.Mail -> {
                mContactMailItemList.add(Contact.ContactItem(""))
            }
            ContactInfoGroupType.Phone -> {
                mContactPhoneItemList.add(Contact.ContactItem(""))
            }
            else -> {}
        }
    }

    override fun generateContact(): IfContactForEdit {
        val currentFullName = mFullName
        // A null or empty full name falls back to the name detail's total name. For example,
        // clearing the full-name field makes the saved name come from the given, middle and family
        // parts.
        val fullName = if (currentFullName.isNullOrEmpty()) mNameDetail.getTotalName() else currentFullName
        return Contact.generateContact(
            mContact,
            fullName,
            mNameDetail,
            mNickName,
            mCompany,
            mDepartment,
            mJobTitle,
            mContactMailItemList,
            mContactPhoneItemList)
    }

    override fun generateContactDataViewHolder(itemViewBinding: ItemContactDataItemBinding): BaseContactDataViewHolder {
        return ContactDataViewHolder(itemViewBinding)
    }

    override fun bindMailViewHolder(childViewHolder: BaseChildViewHolder, childPosition: Int) {
        // If the holder is the wrong type, an error is logged and the row stays unbound.
        if (childViewHolder !is ContactDataViewHolder) {
            LogUtil.e(LOG_TAG, "childViewHolder is not a ChildViewHolder when bindMailViewHolder")
            return
        }
        // childPosition must be a valid index into the mail list, or the lookup throws.
        val item = mContactMailItemList[childPosition]
        childViewHolder.bind(ContactInfoGroupType.Mail, item)
    }

    override fun bindPhoneViewHolder(childViewHolder: BaseChildViewHolder, childPosition: Int) {
        if (childViewHolder !is ContactDataViewHolder) {
            LogUtil.e(LOG_TAG,"childViewHolder is not a ChildViewHolder when bindPhoneViewHolder")
            return
        }
        val item = mContactPhoneItemList[childPosition]
        childViewHolder.bind(ContactInfoGroupType.Phone, item)
    }

    /**
     * Builds a new contact from the address alone and does not read or change any of the adapter's
     * state.
     */
    override fun generateSimpleContact(emailAddress: EmailAddress, isEditable: Boolean): Contact {
        val displayName = emailAddress.name
        val mailList = listOf(Contact.ContactItem(emailAddress.address))
        return Contact(
            fullName = displayName,
            mailList = mailList,
            isRemoteEditable = isEditable
        )
    }

    inner class ContactDataViewHolder(itemViewBinding: ItemContactDataItemBinding) : BaseContactDataViewHolder(itemViewBinding) {
        /**
         * Both lateinit fields are set only in bind. Calling entryChooseType or entryChangeField
         * before bind throws.
         */
        private lateinit var groupType: ContactInfoGroupType
        private lateinit var boundItem: Contact.ContactItem<String>

        override fun entryChooseType() {
            // The type list is read when the user taps, so it shows any types added by the most
            // recent setContact.
            val list = when(groupType){
                ContactInfoGroupType.Mail -> mMailTypeList
                ContactInfoGroupType.Phone -> mPhoneTypeList
                else -> emptyList()
            }
            // typeNames is built from list in the same order, so the tapped index i selects
            // list[i].
            val typeNames = list.map { it.toStringForDisplay(context) }.toTypedArray()
            AlertUtil.provideBuilder(context).setItems(typeNames) { _, i ->
                this.boundItem.itemType = list[i]
                // Rebinding the rows is what updates the type label shown in tvType.
                notifyDataSetChanged()
            }.create().show()
        }

        override fun entryChangeField(s: CharSequence?) {
            // A null text becomes an empty string, so the item's data is never set to null.
            val data = s?.toString() ?: ""
            boundItem.data = data
        }

        internal fun bind(type: ContactInfoGroupType, contactItem: Contact.ContactItem<String>) {
            groupType = type
            boundItem = contactItem
            tvType.text = contactItem.itemType.toStringForDisplay(context)
            etData.setText(contactItem.data)
            // A row can be edited only when the adapter is in an editing mode and the item is not
            // read-only. For example, a read-only item in edit mode has its fields disabled and
            // its delete icon hidden.
            val isEditable = mBrowseMode.isForEditing && !contactItem.isReadOnly
            etData.isEnabled = isEditable
            tvType.isEnabled = isEditable
            ivDelete.setVisibleOrGone(isEditable)
        }
    }
}
