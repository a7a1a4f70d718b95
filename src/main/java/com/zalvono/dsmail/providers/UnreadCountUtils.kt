package com.zalvono.dsmail.providers

import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigUtil
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.label.LabelUtils
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * The sources whose new mail is notified (the mailboxes and labels of the notification settings),
 * kept in the account's preferences, and the unread count over them, which the current account's
 * push record carries for the account list's badge.
 */
object UnreadCountUtils {
    private const val KEY__NEW_MAIL_SOURCE_CONFIG = "new_mail_source_config"

    fun setNewMailSourceConfig(workEnvironment: WorkEnvironment, config: NewMailSourceConfig) {
        AccountPreferenceHelper.getAccountPreference(workEnvironment).edit()
            .putString(KEY__NEW_MAIL_SOURCE_CONFIG, Gson().toJson(config))
            .apply()
        updateUnreadCount(workEnvironment)
    }

    fun updateNewMailSourceConfig(workEnvironment: WorkEnvironment, dataSourceConfigItemList: List<DataSourceConfigItem>) {
        // The list holds only the changed sources (as sent to the server): they apply over the kept ones.
        val kept = getNewMailSourceConfig(workEnvironment)?.convertToDataSourceConfigItemList() ?: emptyList()
        val changed = dataSourceConfigItemList.map { it.dataSourceInfo }
        setNewMailSourceConfig(workEnvironment, NewMailSourceConfigUtil.convertToNewMailSourceConfig(
            kept.filter { it.dataSourceInfo !in changed } + dataSourceConfigItemList))
    }

    private fun getNewMailSourceConfig(workEnvironment: WorkEnvironment): NewMailSourceConfig? =
        AccountPreferenceHelper.getAccountPreference(workEnvironment).getString(KEY__NEW_MAIL_SOURCE_CONFIG, null)
            ?.let { Gson().fromJson(it, NewMailSourceConfig::class.java) }

    /**
     * Recounts from the local mailbox and label tables; nothing is counted before the sources
     * are known.
     */
    fun updateUnreadCount(workEnvironment: WorkEnvironment) {
        val config = getNewMailSourceConfig(workEnvironment) ?: return
        val dsAccountId = PushRecordHelper.getCurrentDsAccountId(NotificationType.MAIL.packageName) ?: return
        val context = App.getContext()
        val count = MailboxUtils.queryMailboxList(context).filter { it.id in config.mailboxIdList }.sumOf { it.unreadCount } +
            LabelUtils.queryLabelList(context).filter { it.id in config.labelIdList }.sumOf { it.unreadCount }
        PushRecordHelper.setUnreadCount(dsAccountId, PreferenceUtilities.getUseConversationMode(workEnvironment), count)
    }
}
