package com.zalvono.dsmail.providers

import android.content.Context
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper

/**
 * The SMTP accounts (sender identities with their web signatures) of the current account, kept as
 * one list in the account's preferences; replaceSmtps swaps in the whole list.
 */
object SmtpUtils {
    private const val KEY__SMTP_ACCOUNT_LIST = "smtp_account_list"

    /**
     * Null when no stored account has this id.
     */
    fun querySmtp(context: Context, id: Int): SettingSmtp.AccountInfo? {
        return querySmtpList(context).firstOrNull { it.id == id }
    }

    fun querySmtpList(context: Context): List<SettingSmtp.AccountInfo> {
        return AccountPreferenceHelper.getList(KEY__SMTP_ACCOUNT_LIST, SettingSmtp.AccountInfo::class.java)
    }

    fun replaceSmtps(context: Context, accountList: List<SettingSmtp.AccountInfo>) {
        AccountPreferenceHelper.putList(KEY__SMTP_ACCOUNT_LIST, accountList)
    }
}
