/*
 * Screen modes for showing a contact, each giving its title, navigation icon, menu and done-button
 * text; Editing and Adding count as editing modes, with a close icon and Save.
 */
package com.zalvono.dsmail.model.contact.data

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import com.zalvono.dsmail.R

enum class ContactBrowseMode(@StringRes val titleResId: Int) {
    Browsing(R.string.contact),
    Preview(R.string.contact),
    Editing(R.string.edit_contact),
    Adding(R.string.add_contact);

    val isForEditing: Boolean
        get() = this == Editing || this == Adding

    val navigationResId: Int
        get() = if (isForEditing) R.drawable.bt_close else R.drawable.bt_back

    @MenuRes
    fun getMenuResId(isDialogWindow: Boolean): Int? = when {
        this == Preview -> R.menu.preview_contact
        !isDialogWindow && isForEditing -> R.menu.edit_general
        else -> null
    }

    @StringRes
    fun doneResId() = if (isForEditing) R.string.str_save else R.string.str_done
}
