/*
 * Adapts a MailContact for the contact edit screen, keeping editable copies of its name detail,
 * company, job title and its mail and phone item lists. setContact must run first to load these
 * fields, and the bind and view holder callbacks then read and change them. ContactDataViewHolder
 * writes type and text edits straight onto the ContactItem objects it was bound to.
 * generateContact copies the original contact and applies the edited values. generateSimpleContact
 * builds a separate contact from a single email address.
 */
package com.zalvono.dsmail.adapters

import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.databinding.ItemContactDataItemBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.IfContactItem
import com.zalvono.dsmail.model.contact.data.MailContact
import com.zalvono.dsmail.model.contact.data.MailContact.ContactItem
import com.zalvono.dsmail.model.contact.data.MailContact.ContactPredefinedType
import com.zalvono.dsmail.model.contact.data.NameDetail
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.util.LogUtil

class MailContactDataAdapter : AbstractContactDataAdapter() {

    /**
     * Original contact: it supplies contactId and isRemoteEditable, and generateContact copies it.
     * It starts as an empty MailContact until setContact runs.
     */
    private var mContact: MailContact = MailContact()

    /**
     * Fixed set of basic fields this adapter shows, in display order. Other field kinds are not
     * offered for mail contacts.
     */
    private val mBasicInfoList: List<ContactBasicInfoField> = listOf(
            ContactBasicInfoField.GivenName,
            ContactBasicInfoField.MiddleName,
            ContactBasicInfoField.FamilyName,
            ContactBasicInfoField.Company,
            ContactBasicInfoField.JobTitle
    )

    /**
     * Adapter-owned lists whose positions match the child positions used in bindMailViewHolder and
     * bindPhoneViewHolder.
     */
    private val mContactMailItemList: MutableList<ContactItem<String>> = ArrayList()
    private val mContactPhoneItemList: MutableList<ContactItem<String>> = ArrayList()

    override fun setContact(contactForEdit: IfContactForEdit) {
        // Any contact that is not a MailContact is replaced by a blank MailContact, so the adapter
        // always has one to edit.
        val mailContact = contactForEdit as? MailContact ?: MailContact()
        mContact = mailContact
        // The name detail is cloned so name edits stay off the original contact until
        // generateContact runs.
        mNameDetail = mailContact.nameDetail.clone()
        mCompany = mailContact.company
        mJobTitle = mailContact.jobTitle

        // Clearing before addAll stops a repeated setContact call from appending a second copy of
        // the items. addAll copies references, so the items themselves are the contact's own
        // ContactItem objects.
        mContactMailItemList.clear()
        mContactMailItemList.addAll(mailContact.mailList)

        mContactPhoneItemList.clear()
        mContactPhoneItemList.addAll(mailContact.phoneList)
    }


    override val basicInfoList: List<ContactBasicInfoField> get() = mBasicInfoList

    override val isRemoteEditable: Boolean get() = mContact.isRemoteEditable

    override val contactId: Int get() = mContact.contactId

    /**
     * This is a cast, not a copy, so items added through this property land in the same list that
     * bindMailViewHolder indexes.
     */
    override val mailItemList: MutableList<IfContactItem<String>> get() =
            mContactMailItemList as MutableList<IfContactItem<String>>


    override val phoneItemList: MutableList<IfContactItem<String>> get() =
            mContactPhoneItemList as MutableList<IfContactItem<String>>


    override fun generateContactDataViewHolder(itemViewBinding: ItemContactDataItemBinding): BaseContactDataViewHolder =
            ContactDataViewHolder(itemViewBinding)

    override fun bindMailViewHolder(childViewHolder: BaseChildViewHolder, childPosition: Int) {
        if (childViewHolder is ContactDataViewHolder) {
            // childPosition must be inside the mail list, or the lookup throws. Holders of any
            // other class are only logged and stay unbound.
            val item = mContactMailItemList[childPosition]
            childViewHolder.bind(ContactInfoGroupType.Mail, item)
        } else {
            LogUtil.e(LOG_TAG, "childViewHolder is not a ChildViewHolder when bindMailViewHolder")
        }
    }

    override fun bindPhoneViewHolder(childViewHolder: BaseChildViewHolder, childPosition: Int) {
        if (childViewHolder is ContactDataViewHolder) {
            val item = mContactPhoneItemList[childPosition]
            childViewHolder.bind(ContactInfoGroupType.Phone, item)
        } else {
            LogUtil.e(LOG_TAG, "childViewHolder is not a ChildViewHolder when bindPhoneViewHolder")
        }
    }


    /**
     * Appends a blank entry to the end of the chosen group. Any group other than Mail or Phone is
     * ignored.
     */
    override fun addEmptyItem(groupType: ContactInfoGroupType) {
        when (groupType) {
            ContactInfoGroupType.Mail -> {

                mContactMailItemList.add(ContactItem(""))
            }
            ContactInfoGroupType.Phone -> {

                mContactPhoneItemList.add(ContactItem(""))
            }
            else -> {
            }
        }
    }


    override fun generateContact(): IfContactForEdit {
        // Starts from a copy of the original contact so that fields this adapter does not edit are
        // kept. The edited name detail is cloned again, so later edits in the adapter do not reach
        // the returned contact through it.
        val newContact = MailContact(mContact).apply {
            setNameDetail(mNameDetail.clone())
            setJobTitle(mJobTitle)
            setCompany(mCompany)
            mailList = mContactMailItemList
            phoneList = mContactPhoneItemList
        }
        return newContact
    }

    override fun generateSimpleContact(emailAddress: EmailAddress, isEditable: Boolean): MailContact {
        val displayName = emailAddress.name
        val address = emailAddress.address
        // The address list is built from the single mail item, so both the mail list and the
        // address list hold exactly one entry, the given address.
        val mailList = mutableListOf<ContactItem<String>>(ContactItem(address))
        val addresses = ArrayList<String>().apply { mailList.forEach { add(it.data) } }
        return MailContact(displayName, address, addresses).apply {
            setRemoteEditable(isEditable)
            setNameDetail(NameDetail(displayName))
            this.mailList = mailList
        }
    }

    /**
     * Nested classes
     */
    inner class ContactDataViewHolder(itemViewBinding: ItemContactDataItemBinding) :
            BaseContactDataViewHolder(itemViewBinding) {

        /**
         * Both fields are set only in bind. entryChooseType or entryChangeField called before bind
         * would throw UninitializedPropertyAccessException.
         */
        private lateinit var groupType: ContactInfoGroupType
        private lateinit var boundItem: ContactItem<String>

        internal fun bind(type: ContactInfoGroupType, contactItem: ContactItem<String>) {
            groupType = type
            boundItem = contactItem

            val rawId = contactItem.getTypeResId()
            // A resource id of 0 or less means the item has no type label, so the text is cleared
            // rather than showing a stale label from a recycled view.
            if (rawId > 0)
                tvType.setText(rawId)
            else
                tvType.setText("")

            etData.setText(contactItem.data)
            // In browse mode the field, the type label and the delete icon are all disabled or
            // hidden together.
            val editable = mBrowseMode.isForEditing
            etData.isEnabled = editable
            tvType.isEnabled = editable
            ivDelete.setVisibleOrGone(editable)
        }

        override fun entryChooseType() {
            val sequence: Array<CharSequence>
            val itemList: List<ContactPredefinedType>

            // Group types other than Mail and Phone get an empty list, which opens a dialog with
            // no choices.
            when (groupType) {
                ContactInfoGroupType.Mail -> itemList = sEmailTypeList
                ContactInfoGroupType.Phone -> itemList = sPhoneTypeList
                else -> itemList = listOf()
            }

            // The labels keep the order of itemList, so the dialog index which maps back to the
            // same predefined type.
            val newList = itemList.mapTo(ArrayList(itemList.size)) { context.getString(it.getResDesId()) }
            sequence = newList.toTypedArray<CharSequence>()

            val builder = AlertDialog.Builder(context)
            builder.setItems(sequence) { _, which ->
                val newType = itemList[which]
                boundItem.setType(newType)
                // The whole adapter is refreshed so that bind reruns and shows the new type label.
                notifyDataSetChanged()
            }
            builder.create().show()
        }

        override fun entryChangeField(charSequence: CharSequence?) {
            // A null text becomes an empty string, so the item data is never null.
            boundItem.setData(charSequence?.toString() ?: "")
        }
    }

    companion object {
        private val LOG_TAG = MailContactDataAdapter::class.java.simpleName

        /**
         * These orders set the order of choices in the type dialog: email offers 4 types, phone
         * offers 7.
         */
        private val sEmailTypeList = listOf(
                ContactPredefinedType.Undefined,
                ContactPredefinedType.Pref,
                ContactPredefinedType.Home,
                ContactPredefinedType.Work)

        private val sPhoneTypeList = listOf(
                ContactPredefinedType.Undefined,
                ContactPredefinedType.Pref,
                ContactPredefinedType.Home,
                ContactPredefinedType.Work,
                ContactPredefinedType.Mobile,
                ContactPredefinedType.Phone,
                ContactPredefinedType.Fax)
    }
}
