/*
 * Wraps an account together with a read flag. Equality and hashing use only the wrapped account,
 * so two wrappers that differ only in isRead compare equal.
 */
package com.zalvono.dsmail.model.data.address

import android.content.Context

class AccountHelperObject(var address: IfAccount, var isRead: Boolean) {

    interface IfAccount {
        val isSelf: Boolean
        fun getNameOrMe(context: Context): String
    }

    override fun equals(other: Any?): Boolean {
        return other is AccountHelperObject && other.address == address
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }
}
