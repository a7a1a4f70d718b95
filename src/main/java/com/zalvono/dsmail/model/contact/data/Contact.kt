/*
 * Models a contact in the app's own form, built either from a server value object (fromVo) or from
 * edited fields laid over an existing contact (generateContact). Each mail, phone and IM entry is
 * a ContactItem whose type string ItemType.from parses into a ContactPredefinedType, keeping the
 * raw label only for unknown strings. ItemType turns that type back into a display label, an API
 * string, or a DeviceContactManager.DataTypeHelper for writing mail or phone rows to the device
 * contacts.
 */
package com.zalvono.dsmail.model.contact.data

import android.content.Context
import android.provider.ContactsContract
import android.text.TextUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.contact.DeviceContactManager
import com.zalvono.dsmail.net.vos.member.contact.CompleteContactVo

/**
 * Every field has a default, so Contact() gives an empty, remote-editable contact with id 0;
 * mailItemList and phoneItemList expose mailList and telList through the IfContactForEdit item
 * type.
 */
class Contact(
    override val contactId: Int = 0,
    override val fullName: String = "",
    override val nameDetail: NameDetail = NameDetail(),
    val nickName: String? = null,
    override val company: String? = null,
    val department: String? = null,
    override val jobTitle: String? = null,
    val mailList: List<ContactItem<String>> = listOf(),
    val telList: List<ContactItem<String>> = listOf(),
    val imList: List<ContactItem<String>> = listOf(),
    val note: String? = null,
    override val isRemoteEditable: Boolean = true
) : IfContactForEdit {

    override val mailItemList: List<IfContactItem<String>>
        get() = mailList

    override val phoneItemList: List<IfContactItem<String>>
        get() = telList

    companion object {
        /**
         * Each entry in the three detail lists goes through the value-object ContactItem
         * constructor, so its type string is parsed by ItemType.from, and list order is kept.
         */
        fun fromVo(contactVo: CompleteContactVo): Contact {
            val nameDetail = NameDetail(contactNameVo = contactVo.nameDetail)
            val mailList = contactVo.mailDetailList.map { mailItem ->  ContactItem(contactItemVo = mailItem) }
            val telList = contactVo.phoneDetailList.map { phoneItem -> ContactItem(contactItemVo = phoneItem)  }
            val imList = contactVo.imDetailList.map { imItem -> ContactItem(contactItemVo = imItem)  }

            return Contact(
                contactId = contactVo.id,
                fullName = contactVo.full_name,
                nameDetail = nameDetail,
                nickName = contactVo.nickName,
                company = contactVo.company,
                department = contactVo.department,
                jobTitle = contactVo.title,
                mailList = mailList,
                telList = telList,
                imList = imList,
                note = contactVo.note,
                isRemoteEditable = contactVo.is_editable
            )
        }

        /**
         * Builds the result of an edit: the passed fields replace the originals, while id, IM
         * list, note and isRemoteEditable are carried over unchanged from contact.
         */
        fun generateContact(contact: Contact,
                            fullName: String,
                            nameDetail: NameDetail,
                            nickName: String?,
                            company: String?,
                            department: String?,
                            jobTitle: String?,
                            mailList: List<ContactItem<String>>,
                            telList: List<ContactItem<String>>): Contact {

            val newNameDetail = nameDetail.clone()
            // Copying into new ArrayLists keeps later changes to the caller's lists out of the
            // returned contact, but the ContactItem objects inside are still shared and their data
            // and itemType are var.
            val newMailList = ArrayList(mailList)
            val newTelList = ArrayList(telList)
            val imList = ArrayList(contact.imList)

            return Contact(
                    contactId = contact.contactId,
                    fullName = fullName,
                    nameDetail = newNameDetail,
                    nickName = nickName,
                    company = company,
                    department = department,
                    jobTitle = jobTitle,
                    mailList = newMailList,
                    telList = newTelList,
                    imList = imList,
                    note = contact.note,
                    isRemoteEditable = contact.isRemoteEditable
            )
        }
    }

    /**
     * One typed entry (mail address, phone number or IM handle); since data and itemType are var
     * in a data class, changing them also changes equals and hashCode.
     */
    data class ContactItem<T>(
            override var data: T,
            var itemType: ItemType,
            val isReadOnly: Boolean) : IfContactItem<T> {

        constructor(data: T,
                    strType: String? = null,
                    isReadOnly: Boolean = false):
                this(data = data,
                        itemType = ItemType.from(strType),
                        isReadOnly = isReadOnly)

        constructor(contactItemVo: CompleteContactVo.ContactItemVo<T>):
                this(data = contactItemVo.data, strType = contactItemVo.type, isReadOnly = contactItemVo.isReadOnly)

        override fun generateDataTypeHelperForMail() = itemType.generateDataTypeHelperForMail()

        override fun generateDataTypeHelperForPhone() = itemType.generateDataTypeHelperForPhone()

    }

    data class ItemType(val type: ContactPredefinedType,
                        val miscType: String? = null) {

        companion object {
            /**
             * For example "work" gives Work with miscType null, "Assistant" gives Misc with
             * miscType "Assistant", and null or "" gives Undefined with miscType null, so only
             * Misc keeps a label.
             */
            fun from(value: String?): ItemType {
                val predefined = ContactPredefinedType.from(value)
                val misc = if (predefined == ContactPredefinedType.Misc) value else null
                return ItemType(type = predefined, miscType = misc)
            }
        }

        fun toStringForDisplay(context: Context) = miscType ?: context.getString(type.resDesId)

        /**
         * Returns the value that from() parsed, so "Assistant" comes back as "Assistant", Work as
         * "work" and Undefined as an empty string.
         */
        fun toStringForApi() = miscType ?: type.valueForApi

        /**
         * Pref marks the mail row as main without a type, while Phone, Fax and Undefined have no
         * email kind and end up undefined.
         */
        fun generateDataTypeHelperForMail(): DeviceContactManager.DataTypeHelper {
            val helper = DeviceContactManager.DataTypeHelper()

            when(type) {
                ContactPredefinedType.Pref -> helper.setAsMain()
                ContactPredefinedType.Work -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                ContactPredefinedType.Home -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                ContactPredefinedType.Mobile -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
                ContactPredefinedType.Misc -> helper.setAsCustom(customLabel = miscType)
                else -> helper.setAsUndefined()
            }

            return helper
        }

        fun generateDataTypeHelperForPhone(): DeviceContactManager.DataTypeHelper {
            val helper = DeviceContactManager.DataTypeHelper()

            when (type) {
                // Unlike mail, a preferred phone is both main and typed TYPE_MAIN; Fax becomes
                // TYPE_OTHER_FAX, and the generic Phone type and Undefined fall to setAsUndefined.
                ContactPredefinedType.Pref -> helper.setAsMainWithType(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                ContactPredefinedType.Work -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                ContactPredefinedType.Home -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                ContactPredefinedType.Mobile -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                ContactPredefinedType.Misc -> helper.setAsCustom(miscType)
                ContactPredefinedType.Fax -> helper.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX)
                else -> helper.setAsUndefined()
            }

            return helper

        }
    }

    /**
     * Undefined and Misc share the same display resource and an empty API value; Misc items show
     * their own label instead.
     */
    enum class ContactPredefinedType(val resDesId: Int, val valueForApi: String) {
        Pref(R.string.contact_prefer, "pref"),
        Home(R.string.contact_home, "home"),
        Work(R.string.contact_work, "work"),
        Mobile(R.string.contact_cell, "cell"),
        Phone(R.string.contact_phone, "phone"),
        Fax(R.string.contact_fax, "fax"),
        Undefined(R.string.contact_type_none, ""),
        Misc(R.string.contact_type_none, "");

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Work" or "mobile" become Misc, and the API
             * value for Mobile is "cell". The empty check runs first, so the empty API value of
             * Undefined and Misc is never reached by the equality branches.
             */
            fun from(value: String?) = when {
                TextUtils.isEmpty(value) -> Undefined
                value == Pref.valueForApi -> Pref
                value == Home.valueForApi -> Home
                value == Work.valueForApi -> Work
                value == Mobile.valueForApi -> Mobile
                value == Phone.valueForApi -> Phone
                value == Fax.valueForApi -> Fax
                else -> Misc
            }
        }
    }
}
