/*
 * Read-only view of a contact for editing: names, optional job title and company, editability, and
 * phone and mail entries.
 */
package com.zalvono.dsmail.model.contact.data

interface IfContactForEdit {

    val fullName:String

    val nameDetail: NameDetail

    val jobTitle:String?

    val company:String?

    val contactId:Int

    val isRemoteEditable:Boolean

    val phoneItemList:List<IfContactItem<String>>

    val mailItemList:List<IfContactItem<String>>
}
