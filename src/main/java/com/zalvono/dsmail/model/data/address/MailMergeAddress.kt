/*
 * A singleton account that never counts as the user and always shows the mail-merge receiver
 * string as its name.
 */
package com.zalvono.dsmail.model.data.address

import android.content.Context
import com.zalvono.dsmail.R

object MailMergeAddress : AccountHelperObject.IfAccount {

    override val isSelf: Boolean = false

    override fun getNameOrMe(context: Context): String {
        return context.getString(R.string.mail_merge_receiver)
    }
}
