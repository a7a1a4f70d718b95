/*
 * Derives feature flags from the API versions the connected server reports. setup looks up each
 * API through ApiManager.retrieve and compares its maxVersion with a minimum-version constant; a
 * few checks only need the lookup to return non-null. The flags live in a singleton, so they are
 * shared across the process and keep their declared defaults until setup runs. A later setup call
 * overwrites every flag from the new ApiManager. The two sticker flags also call
 * StickerPageAdapter.updateCategory whenever they are assigned.
 */
package com.zalvono.dsmail.model.runtime

import com.zalvono.dsmail.widget.sticker.StickerPageAdapter
import com.zalvono.sylib.syapi.webapi.net.Api
import com.zalvono.sylib.syapi.webapi.net.ApiManager
import kotlin.jvm.JvmStatic

object MailPlusServerInfoManager {
    /**
     * Each constant is the lowest maxVersion at which a feature counts as present. For example, a
     * Thread API with maxVersion 9 passes the single-message-mode threshold (8) but fails the
     * move-sent threshold (10).
     */
    private const val API_MESSAGE__VERSION__SUPPORT_REQUEST_RECIPIENTS = 6
    private const val API_MESSAGE__VERSION__SUPPORT_APPLY_TO_ALL_RFC = 8
    private const val API_THREAD__VERSION__DISPLAY_NAME_WITH_QUOTE = 5
    private const val API_THREAD__VERSION__SUPPORT_REQUEST_RECIPIENTS = 6
    private const val API_THREAD__VERSION__SUPPORT_REPORT_SPAM = 4
    private const val API_THREAD__VERSION__SUPPORT_SINGLE_MESSAGE_MODE = 8
    /**
     * Move-sent and cancel-read-notification share the value 10, so on any server both flags are
     * either true or false together.
     */
    private const val API_THREAD__VERSION__SUPPORT_MOVE_SENT = 10
    private const val API_THREAD__VERSION__SUPPORT_CANCEL_READ_NOTIFICATION = 10
    private const val API_MAILBOX__VERSION__SUPPORT_SHARE_MAILBOX = 3
    private const val API_MAILBOX__VERSION__SUPPORT_HIDE_DEFAULT_MAILBOX = 6
    private const val API_CONTACT__VERSION__SUPPORT_INCREMENTAL_CONTACT = 3
    private const val API_MAIL_CONTACT_GROUP__VERSION__USING_CONTACT_PACKAGE = 4
    private const val API_NOTIFICATION_MOBILE__VERSION__SUPPORT_CALENDAR_PLUGIN = 3
    /**
     * Public so other code can compare against the same threshold that
     * checkIfSupportNotificationWithAccountInfo uses.
     */
    const val API_NOTIFICATION_MOBILE__VERSION__SUPPORT_ACCOUNT_INFO = 2
    private const val API_LABEL__VERSION__SUPPORT_NESTED_LABEL = 3
    private const val API_STICKER__VERSION__SUPPORT_TEXT_EMOTION = 2
    private const val API_STICKER__VERSION__SUPPORT_BLUE_TEXT_EMOTION = 3
    /**
     * Quota and compatibility both read the Info API at version 4, so setup always sets the two
     * flags to the same value.
     */
    const val API_MAIL_CLIENT_INFO__VERSION__SUPPORT_QUOTA = 4
    const val API_MAIL_CLIENT_INFO__VERSION__SUPPORT_COMPATIBILITY = 4
    private const val API_ATTACHMENT__VERSION__SUPPORT_HEIC_PREVIEW = 6
    private const val API_CONTACT__VERSION__WITH_NEW_ADDRESS_TYPE = 2
    private const val API_SETTING_SMTP_SUPPORT_MULTIPLE_SIGNATURE = 2
    private const val API_DRAFT__VERSION__SUPPORT_SMIME = 5
    const val API_CALENDAR_EVENT__VERSION__SUPPORT_SERVER_INVITE_MAIL = 6
    const val API_CALENDAR_EVENT__VERSION__SUPPORT_INVITE_SET_REPLY = 6
    /**
     * Compared against the Cal API version, which is defaulted to 0 when that API is absent, so a
     * missing API never reaches this threshold.
     */
    private const val API_CALENDAR__VERSION__SUPPORT_CALENDAR_PLUGIN = 5
    const val API_CALENDAR_EVENT__VERSION__SUPPORT_LIST_COLOR = 6

    @JvmStatic
    var isSupportPersonalNotification = false
        private set

    var isSupportIncrementalContact = false
        private set

    @JvmStatic
    var isSupportShareMailbox = false
        private set

    var isSupportReportSpam = false
        private set

    var isSupportApplyToSameRfc = false
        private set

    /**
     * Unlike the other flags, this one defaults to true, so it reads true before setup. setup
     * makes it false when the Thread API is missing or below version 5.
     */
    var isDisplayNameWithQuote = true
        private set

    @JvmStatic
    var isSupportRequestMsgRecipients = false
        private set

    var isSupportNotificationWithAccountInfo = false
        private set

    @JvmStatic
    var isSupportContactPackage = false
        private set

    var isSupportTextEmotionSticker = false
        /**
         * The private setter stores the value and then refreshes sticker categories. It does this
         * on every assignment, even when the value does not change.
         */
        private set(isSupport) {
            field = isSupport
            StickerPageAdapter.updateCategory()
        }

    var isSupportBlueTextEmotionSticker = false
        /**
         * setup assigns this flag right after the text-emotion flag. As a result, the first
         * updateCategory call still sees the previous value of this flag, and the second sees both
         * new values.
         */
        private set(isSupport) {
            field = isSupport
            StickerPageAdapter.updateCategory()
        }

    var isSupportNestedLabel = false
        private set

    var isSupportUsageLimit = false
        private set

    var isSupportUserQuota = false
        private set

    var isSupportGetInfoCompatibility = false
        private set

    var isSupportMoveSent = false
        private set

    /**
     * isSupportSubInbox has no state of its own and simply returns this flag, so it turns true at
     * Mailbox API version 6.
     */
    var isSupportHideDefaultMailbox = false
        private set

    /**
     * Use v6
     */
    val isSupportSubInbox: Boolean
        get() = isSupportHideDefaultMailbox

    @JvmStatic
    var isSupportHEICPreview = false
        private set

    var isSupportSingleMessageMode = false
        private set

    var isSupportCancelReadNotification = false
        private set

    var isSupportMultipleSignature = false
        private set

    @JvmStatic
    var isSupportSMIME = false
        private set

    var isSupportPriorityMailbox = false
        private set

    var isSupportCalendarPlugin = false
        private set

    var isSupportListCalendarEventColor = false
        private set

    var isSupportServerInviteEmail = false
        private set

    var isSupportInviteSetReply = false
        private set

    var isSupportAIPermission = false
        private set

    @JvmStatic
    fun setup(apiManager: ApiManager) {
        isSupportPersonalNotification = checkIfSupportPersonalNotification(apiManager)
        isSupportIncrementalContact = checkIfSupportIncrementalContact(apiManager)
        isSupportShareMailbox = checkIfSupportShareMailbox(apiManager)
        isSupportReportSpam = checkIfSupportReportSpam(apiManager)
        isSupportApplyToSameRfc = checkIfSupportApplyToAllRfc(apiManager)
        isDisplayNameWithQuote = checkIfDisplayNameWithQuote(apiManager)
        isSupportRequestMsgRecipients = checkIfSupportRequestMsgRecipients(apiManager)
        isSupportNotificationWithAccountInfo = checkIfSupportNotificationWithAccountInfo(apiManager)
        isSupportContactPackage = checkIfSupportContactPackage(apiManager)
        // These two assignments each trigger updateCategory, so every setup call refreshes sticker
        // categories twice.
        isSupportTextEmotionSticker = checkIfSupportTextEmotion(apiManager)
        isSupportBlueTextEmotionSticker = checkIfSupportBlueTextEmotion(apiManager)
        isSupportNestedLabel = checkIfSupportNestedLabel(apiManager)
        isSupportUsageLimit = checkIfSupportUsageLimit(apiManager)
        isSupportUserQuota = checkIfSupportUserQuota(apiManager)
        isSupportGetInfoCompatibility = checkIfSupportGetInfoCompatibility(apiManager)
        isSupportMoveSent = checkIfSupportMoveSent(apiManager)
        isSupportHideDefaultMailbox = checkIfSupportHideDefaultMailbox(apiManager)
        isSupportHEICPreview = checkIfSupportHEICPreview(apiManager)
        isSupportSingleMessageMode = checkIfSupportSingleMessageMode(apiManager)
        isSupportCancelReadNotification = checkIfSupportCancelReadNotification(apiManager)
        isSupportMultipleSignature = checkIfSupportMultipleSignature(apiManager)
        isSupportSMIME = checkIfSupportSMIME(apiManager)
        isSupportPriorityMailbox = checkIfSupportPriorityMailbox(apiManager)
        isSupportCalendarPlugin = checkIfSupportCalendarPlugin(apiManager)
        isSupportListCalendarEventColor = checkIfSupportListCalendarEventColor(apiManager)
        isSupportServerInviteEmail = checkIfSupportServerInviteEmail(apiManager)
        isSupportInviteSetReply = checkIfSupportInviteSetReply(apiManager)
        isSupportAIPermission = checkIfSupportAIPermission(apiManager)
    }

    /**
     * Checks presence only: any version of this API counts as support.
     */
    private fun checkIfSupportPersonalNotification(apiManager: ApiManager): Boolean {
        return apiManager.retrieve("SYNO.Personal.Notification.Settings") != null
    }

    private fun checkIfSupportIncrementalContact(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.AddressBook.Contact")
        // For example, Contact API maxVersion 2 gives false and 3 gives true. An absent API also
        // gives false through the null check.
        return api != null && api.maxVersion >= API_CONTACT__VERSION__SUPPORT_INCREMENTAL_CONTACT
    }

    private fun checkIfSupportShareMailbox(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Mailbox")
        // Share-mailbox needs version 3 of the Mailbox API, while hide-default-mailbox needs
        // version 6. A version 4 server passes the first check and fails the second.
        return api != null && api.maxVersion >= API_MAILBOX__VERSION__SUPPORT_SHARE_MAILBOX
    }

    private fun checkIfSupportReportSpam(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Thread")
        return api != null && api.maxVersion >= API_THREAD__VERSION__SUPPORT_REPORT_SPAM
    }

    private fun checkIfSupportApplyToAllRfc(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Message")
        return api != null && api.maxVersion >= API_MESSAGE__VERSION__SUPPORT_APPLY_TO_ALL_RFC
    }

    /**
     * Decides the value of the flag that defaults to true. Here a missing API yields false, not
     * the default.
     */
    private fun checkIfDisplayNameWithQuote(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Thread")
        return api != null && api.maxVersion >= API_THREAD__VERSION__DISPLAY_NAME_WITH_QUOTE
    }

    /**
     * Support requires both APIs to reach version 6. For example, Thread 6 with Message 5 gives
     * false.
     */
    private fun checkIfSupportRequestMsgRecipients(apiManager: ApiManager): Boolean {
        val apiThread = apiManager.retrieve("SYNO.MailClient.Thread")
        val apiMessage = apiManager.retrieve("SYNO.MailClient.Message")
        // Both lookups always run; the && only combines the two results.
        val isOkThread = apiThread != null && apiThread.maxVersion >= API_THREAD__VERSION__SUPPORT_REQUEST_RECIPIENTS
        val isOkMessage = apiMessage != null && apiMessage.maxVersion >= API_MESSAGE__VERSION__SUPPORT_REQUEST_RECIPIENTS
        return isOkMessage && isOkThread
    }

    private fun checkIfSupportNotificationWithAccountInfo(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.Personal.Notification.Mobile")
        return api != null && api.maxVersion >= API_NOTIFICATION_MOBILE__VERSION__SUPPORT_ACCOUNT_INFO
    }

    /**
     * Combines two different API families with different thresholds: the group API needs version 4
     * and the contact API needs version 2. Both conditions must hold.
     */
    private fun checkIfSupportContactPackage(apiManager: ApiManager): Boolean {
        val apiGroup = apiManager.retrieve("SYNO.AddressBook.ContactGroup")
        val apiContact = apiManager.retrieve("SYNO.Contacts.Contact")
        val isOkGroup = apiGroup != null && apiGroup.maxVersion >= API_MAIL_CONTACT_GROUP__VERSION__USING_CONTACT_PACKAGE
        val isOkContact = apiContact != null && apiContact.maxVersion >= API_CONTACT__VERSION__WITH_NEW_ADDRESS_TYPE
        return isOkGroup && isOkContact
    }

    private fun checkIfSupportTextEmotion(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Sticker")
        return api != null && api.maxVersion >= API_STICKER__VERSION__SUPPORT_TEXT_EMOTION
    }

    /**
     * This needs version 3 of the same Sticker API that text emotion checks at 2. So whenever this
     * returns true, text emotion is true as well; at version 2 only text emotion is enabled.
     */
    private fun checkIfSupportBlueTextEmotion(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Sticker")
        return api != null && api.maxVersion >= API_STICKER__VERSION__SUPPORT_BLUE_TEXT_EMOTION
    }

    private fun checkIfSupportNestedLabel(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Label")
        return api != null && api.maxVersion >= API_LABEL__VERSION__SUPPORT_NESTED_LABEL
    }

    /**
     * Presence-only check: the flag depends solely on whether retrieve returns an entry,
     * regardless of version.
     */
    private fun checkIfSupportUsageLimit(apiManager: ApiManager): Boolean {
        return apiManager.retrieve("SYNO.MailPlusServer.Client") != null
    }

    /**
     * This and checkIfSupportGetInfoCompatibility read the same API with equal thresholds, so they
     * always return the same result.
     */
    private fun checkIfSupportUserQuota(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Info")
        return api != null && api.maxVersion >= API_MAIL_CLIENT_INFO__VERSION__SUPPORT_QUOTA
    }

    private fun checkIfSupportGetInfoCompatibility(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Info")
        return api != null && api.maxVersion >= API_MAIL_CLIENT_INFO__VERSION__SUPPORT_COMPATIBILITY
    }

    private fun checkIfSupportMoveSent(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Thread")
        return api != null && api.maxVersion >= API_THREAD__VERSION__SUPPORT_MOVE_SENT
    }

    private fun checkIfSupportHideDefaultMailbox(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Mailbox")
        return api != null && api.maxVersion >= API_MAILBOX__VERSION__SUPPORT_HIDE_DEFAULT_MAILBOX
    }

    /**
     * HEIC preview needs Attachment API version 6. A lower version or a missing API leaves the
     * flag false.
     */
    private fun checkIfSupportHEICPreview(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Attachment")
        return api != null && api.maxVersion >= API_ATTACHMENT__VERSION__SUPPORT_HEIC_PREVIEW
    }

    private fun checkIfSupportSingleMessageMode(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Thread")
        return api != null && api.maxVersion >= API_THREAD__VERSION__SUPPORT_SINGLE_MESSAGE_MODE
    }

    private fun checkIfSupportCancelReadNotification(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Thread")
        return api != null && api.maxVersion >= API_THREAD__VERSION__SUPPORT_CANCEL_READ_NOTIFICATION
    }

    /**
     * Multiple signatures need the SMTP setting API at version 2 or higher.
     */
    private fun checkIfSupportMultipleSignature(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Setting.SMTP")
        return api != null && api.maxVersion >= API_SETTING_SMTP_SUPPORT_MULTIPLE_SIGNATURE
    }

    private fun checkIfSupportSMIME(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.MailClient.Draft")
        return api != null && api.maxVersion >= API_DRAFT__VERSION__SUPPORT_SMIME
    }

    /**
     * Presence-only check, like the personal-notification, usage-limit and AI-permission checks.
     */
    private fun checkIfSupportPriorityMailbox(apiManager: ApiManager): Boolean {
        return apiManager.retrieve("SYNO.MailClient.Setting.PriorityMailbox") != null
    }

    /**
     * Both the calendar API and the mobile notification API must be new enough. The same
     * notification API is checked at version 2 for account info, so any server that passes this
     * check also passes the account-info check.
     */
    private fun checkIfSupportCalendarPlugin(apiManager: ApiManager): Boolean {
        val versionInfoCal = apiManager.retrieve("SYNO.Cal.Cal")
        val notificationApi = apiManager.retrieve("SYNO.Personal.Notification.Mobile")

        // A missing API is treated as version 0 rather than short-circuiting on null. Because both
        // thresholds are positive, a missing API still yields false. For example, Cal 5 with
        // notification 2 gives false.
        val calendarPluginVersion = versionInfoCal?.maxVersion ?: 0
        val notificationVersion = notificationApi?.maxVersion ?: 0
        val isCalendarAppInstalled = calendarPluginVersion >= API_CALENDAR__VERSION__SUPPORT_CALENDAR_PLUGIN
        val isCalendarNotificationSupported = notificationVersion >= API_NOTIFICATION_MOBILE__VERSION__SUPPORT_CALENDAR_PLUGIN

        // Both conditions are required: a calendar API at version 5 or higher alone is not enough.
        return isCalendarAppInstalled && isCalendarNotificationSupported
    }

    /**
     * The three Event checks each call retrieve separately but compare against the same threshold.
     */
    private fun checkIfSupportListCalendarEventColor(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.Cal.Event")
        return api != null && api.maxVersion >= API_CALENDAR_EVENT__VERSION__SUPPORT_LIST_COLOR
    }

    private fun checkIfSupportServerInviteEmail(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.Cal.Event")
        return api != null && api.maxVersion >= API_CALENDAR_EVENT__VERSION__SUPPORT_SERVER_INVITE_MAIL
    }

    private fun checkIfSupportInviteSetReply(apiManager: ApiManager): Boolean {
        val api = apiManager.retrieve("SYNO.Cal.Event")
        return api != null && api.maxVersion >= API_CALENDAR_EVENT__VERSION__SUPPORT_INVITE_SET_REPLY
    }

    /**
     * Presence-only check: any registered entry enables the flag.
     */
    private fun checkIfSupportAIPermission(apiManager: ApiManager): Boolean {
        return apiManager.retrieve("SYNO.AI.Permission") != null
    }
}
