/*
 * Turns app actions and settings into named analytics events, each with optional string or boolean
 * parameters. Every public method picks an event name and maps its inputs (counts, enums, flags,
 * exceptions) to parameter values. All of them then go through the private logEvent, which packs
 * the pairs into a Bundle and passes it to FirebaseAnalyticsUtil. Two private helpers are shared:
 * logReplyMethod turns a recipient type into a reply or reply-all action, and logFeatureUsage
 * collapses supported and enabled flags into one three-state value. Some methods take no arguments
 * and instead read preferences, calendar plugin flags or AI repository state at call time.
 */
package com.zalvono.dsmail.model.firebase

import android.content.Context
import android.os.Bundle

import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.composer.RecipientType
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.firebase.FireBaseEvent.AISummaryAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.AIWriterAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.AdvancedSearchAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.AttachmentType
import com.zalvono.dsmail.model.firebase.FireBaseEvent.CalendarEventEditEntry
import com.zalvono.dsmail.model.firebase.FireBaseEvent.CalendarSummaryNotifyTime
import com.zalvono.dsmail.model.firebase.FireBaseEvent.CalendarViewType
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ComposeEntry
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ComposeMessageAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ContactAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.CountValue
import com.zalvono.dsmail.model.firebase.FireBaseEvent.EmailViewMode
import com.zalvono.dsmail.model.firebase.FireBaseEvent.EnabledState
import com.zalvono.dsmail.model.firebase.FireBaseEvent.FeatureSituation
import com.zalvono.dsmail.model.firebase.FireBaseEvent.FirebaseValueProvider
import com.zalvono.dsmail.model.firebase.FireBaseEvent.HideCalendarEventAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.HideCalendarEventEntry
import com.zalvono.dsmail.model.firebase.FireBaseEvent.LocationValue
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ReplyMethodAction
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ScaleCountValue
import com.zalvono.dsmail.model.firebase.FireBaseEvent.SearchKeywordValue
import com.zalvono.dsmail.model.firebase.FireBaseEvent.ThreadActionValue
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.providers.SignatureUtils.SignatureType
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.util.FirebaseAnalyticsUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylibx.syhttp3.util.QuickConnectUtil

import kotlin.jvm.JvmStatic

/*
    Naming rule starts with "syno_"
*/
object FirebaseEventUtil {
    /**
     * Used only by the error log in logReplyMethod when it gets an unexpected recipient type.
     */
    private const val TAG = "FirebaseEventUtil"

    @JvmStatic
    fun logSwitchAccountInfo(count: Int) {
        // A null from fromCount ends the method early, so no event is sent for that count.
        val event = CountValue.fromCount(count) ?: return
        logEvent("syno_switch_account_info", "login_count" to event)
    }

    fun logTeamContactMemberCount(count: Int) {
        // The result of fromCount goes straight into the pair, with no null check here; logEvent's
        // fallback branch turns whatever arrives into text.
        logEvent(
            "syno_team_contact_with_email_count",
            "data" to ScaleCountValue.fromCount(count)
        )
    }

    fun logNotificationRead() {
        logEvent("syno_notification_action_read")
    }

    fun logNotificationDelete() {
        logEvent("syno_notification_action_delete")
    }

    fun logNotificationArchive() {
        logEvent("syno_notification_action_archive")
    }

    fun logNotificationUndo() {
        logEvent("syno_notification_action_undo")
    }

    @JvmStatic
    fun logNotificationOpen() {
        logEvent("syno_notification_action_open")
    }

    fun logGetServerCompatibleVersion(compatibilityVersion: String) {
        logEvent("syno_get_server_compatible_version", "compatible_version" to compatibilityVersion)
    }

    fun logInstallRefererUrl(referrerUrl: String) {
        logEvent("syno_install_referer_url", "data" to referrerUrl)
    }

    fun logMessageSwipe() {
        logEvent("syno_message_swipe")
    }

    fun logSignatureType(signatureType: SignatureType) {
        // The when has no else branch, so adding a SignatureType constant stops this from
        // compiling until it gets its own event name.
        val eventTag = when (signatureType) {
            SignatureType.MOBILE -> "syno_signature_mobile"
            SignatureType.NONE -> "syno_signature_none"
            SignatureType.WEB -> "syno_signature_web"
        }
        logEvent(eventTag)
    }

    fun logThreadListActon(action: ThreadActionValue) {
        logEvent("syno_thread_list_action", "action" to action)
    }

    @JvmStatic
    fun logMessageListAction(action: ThreadActionValue) {
        logEvent(
            "syno_message_list_action",
            "action" to action
        )
    }

    @JvmStatic
    fun logThreadSwipeAction(action: ThreadActionValue) {
        logEvent(
            "syno_thread_swipe_action",
            "action" to action
        )
    }

    fun logComposeAction(action: ComposeMessageAction) {
        logEvent("syno_compose_message_action", "action" to action)
    }

    fun logAdvancedSearch(searchCondition: SearchCondition) {
        // The list is typed Pair<String, Any> so it can be spread into logEvent's vararg;
        // search_key is always present, even with no keyword.
        val arg = mutableListOf<Pair<String, Any>>(
            "search_key" to AdvancedSearchAction.getActionListString(
                searchCondition
            )
        )
        // search_keyword_type is added only when a keyword exists; the keyword is parsed as an
        // address with an empty display name.
        searchCondition.keyword?.let { keyword ->
            EmailAddress.fromNameAddress("", keyword).let {
                // A keyword that is a valid email address is logged as a mail search
                arg.add("search_keyword_type" to if (it.isValid()) SearchKeywordValue.MAIL else SearchKeywordValue.NORMAL)
            }
        }
        // The spread operator passes the list as separate pairs, giving one or two parameters
        // depending on the keyword.
        logEvent("syno_advance_search", *arg.toTypedArray())
    }

    fun logContactView() {
        logEvent("syno_contact_action", "action" to ContactAction.VIEW)
    }

    fun logSaveContactToDs() {
        logEvent("syno_contact_action", "action" to ContactAction.SAVE_TO_DS)
    }

    /**
     * is_editable is a Boolean, so logEvent stores it with putBoolean rather than as text.
     */
    fun logSaveContactToLocal(isRemoteEditable: Boolean) {
        logEvent(
            "syno_contact_action",
            "action" to ContactAction.SAVE_TO_MOBILE,
            "is_editable" to isRemoteEditable
        )
    }

    fun logSendMail(entryPoint: ComposeEntry) {
        logEvent(
            "syno_send_mail",
            "entry_point" to entryPoint
        )
    }

    fun logClickContact(entryPoint: String) {
        logEvent(
            "syno_click_contact",
            "entry_point" to entryPoint
        )
    }

    /**
     * The same recipient type gives a different action per entry point, for example Reply here
     * gives QUICK_REPLY and ReplyAll gives QUICK_REPLY_ALL.
     */
    fun logQuickReply(recipientType: RecipientType) {
        logReplyMethod(
            recipientType,
            ReplyMethodAction.QUICK_REPLY,
            ReplyMethodAction.QUICK_REPLY_ALL
        )
    }

    fun logExpandTraditionalReply(recipientType: RecipientType) {
        logReplyMethod(
            recipientType,
            ReplyMethodAction.EXPAND_TRADITIONAL_REPLY,
            ReplyMethodAction.EXPAND_TRADITIONAL_REPLY_ALL
        )
    }

    fun logAddAttachmentReply(recipientType: RecipientType) {
        logReplyMethod(
            recipientType,
            ReplyMethodAction.ADD_ATTACHMENT_REPLY,
            ReplyMethodAction.ADD_ATTACHMENT_REPLY_ALL
        )
    }

    /**
     * Skips the recipient type check and logs the fixed action directly through the one-argument
     * overload.
     */
    @JvmStatic
    fun logMsgReply() {
        logReplyMethod(ReplyMethodAction.MSG_REPLY)
    }

    @JvmStatic
    fun logMsgReplyAll() {
        logReplyMethod(ReplyMethodAction.MSG_REPLY_ALL)
    }

    /**
     * Dispatcher overload: callers pass both candidate actions, and only the one matching the
     * recipient type is logged.
     */
    private fun logReplyMethod(
        recipientType: RecipientType,
        actionForReply: ReplyMethodAction,
        actionForReplyAll: ReplyMethodAction
    ) {
        // Any type other than Reply or ReplyAll logs an error with a new IllegalStateException,
        // which carries the stack trace, and sends no analytics event.
        when (recipientType) {
            RecipientType.Reply -> logReplyMethod(actionForReply)
            RecipientType.ReplyAll -> logReplyMethod(actionForReplyAll)
            else -> LogUtil.e(TAG, "logReplyMethod with invalid type: $recipientType", IllegalStateException())
        }
    }

    private fun logReplyMethod(action: ReplyMethodAction) {
        logEvent(
            "syno_reply_method",
            "action" to action
        )
    }

    /**
     * A null errorCode reaches logEvent's fallback branch and is stored as the text "null"; a
     * number such as 404 is stored as "404".
     */
    fun logUpdateFailError(errorCode: Int?) {
        logEvent("syno_update_fail", "data" to errorCode)
    }

    @JvmStatic
    fun logSnsRequestFail(exception: Exception, action: String, url: String, context: Context) {
        // The location bucket depends only on QuickConnectUtil's check for the given context, so
        // the event carries CHINA or OTHER.
        val location = if (QuickConnectUtil.isDeviceInChina(context)) {
            LocationValue.CHINA
        } else {
            LocationValue.OTHER
        }

        // Only the exception's simple class name is sent, for example a
        // java.net.SocketTimeoutException becomes "SocketTimeoutException"; the message is not
        // included.
        logEvent(
            "syno_sns_request_fail",
            "data" to exception.javaClass.simpleName,
            "location" to location,
            "action" to action,
            "url" to url
        )
    }

    @JvmStatic
    fun logEmailViewMode(isConversationMode: Boolean) {
        logEvent(
            "syno_email_view_mode",
            "data" to if (isConversationMode) {
                EmailViewMode.ConversationView
            } else {
                EmailViewMode.SingleMessageView
            }
        )
    }

    @JvmStatic
    fun logPriorityMailboxEnabled() {
        // Reads the priority mailbox preference from the current mail work environment when
        // called, so the value reflects the setting at that moment.
        logEvent(
            "syno_priority_mailbox",
            "data" to EnabledState.getState(
                PreferenceUtilities.getEnablePriorityMailbox(StatusManager.getMailWorkEnvironmentInstance())
            )
        )
    }

    fun logEditCalendar(entry: CalendarEventEditEntry) {
        // Edits started from the calendar plugin send no event; every other entry point is logged.
        if (entry != CalendarEventEditEntry.CALENDAR_PLUGIN) {
            logEvent("syno_add_to_calendar_trigger", "entry_point" to entry)
        }
    }

    fun logHideCalendarEvent(entry: HideCalendarEventEntry, isForHide: Boolean) {
        // Worked out before the branch because both event shapes send the same action value.
        val action = HideCalendarEventAction.getFirebaseValueProvider(entry, isForHide)
        // Undo events leave out entry_point, since the entry itself is UNDO; every other entry
        // sends both the action and the entry point.
        if (entry == HideCalendarEventEntry.UNDO) {
            logEvent("syno_undo_hidden_event", "action" to action)
        } else {
            logEvent(
                "syno_hide_event",
                "action" to action,
                "entry_point" to entry
            )
        }
    }

    @JvmStatic
    fun logCalendarPluginUsage() {
        logFeatureUsage(
            "syno_calendar_plugin_usage",
            CalendarPluginUtils.isSupportCalendarPlugin,
            CalendarPluginUtils.isCalendarPluginEnabled
        )
    }

    @JvmStatic
    fun logCalendarSummaryNotificationTime() {
        // Nothing is logged unless the calendar plugin is enabled.
        if (!CalendarPluginUtils.isCalendarPluginEnabled) return
        // With daily notify on and a time of 08:30, the hour is 8; with it off, null is passed so
        // fromHour chooses the value for no scheduled time.
        val hour = if (PreferenceUtilities.getEnableCalendarDailyNotify()) {
            CalendarPreferenceUtils.getDailyNotifyTime().hour
        } else {
            null
        }
        logEvent(
            "syno_summary_notification_scheduled_time",
            "data" to CalendarSummaryNotifyTime.fromHour(hour)
        )
    }

    fun logCalendarWithHiddenEvent() {
        logEvent("syno_with_hidden_event")
    }

    fun logCalendarView(view: CalendarViewType) {
        logEvent("syno_calendar_view", "data" to view)
    }

    fun logAttachmentType(type: AttachmentType) {
        logEvent("syno_message_attachment", "data" to type)
    }

    /**
     * AI console permission serves as the supported flag and canUseAI() as the enabled flag in the
     * three-state mapping.
     */
    fun logAIEnabled() {
        logFeatureUsage(
            "syno_ai",
            AIRepository.hasAIConsolePermission,
            AIRepository.canUseAI()
        )
    }

    @JvmStatic
    fun logAISummaryAction(action: AISummaryAction) {
        logEvent("syno_ai_summary", "action" to action)
    }

    fun logAIWriterAction(action: AIWriterAction) {
        logEvent("syno_ai_writer", "action" to action)
    }

    private fun logFeatureUsage(eventName: String, isSupported: Boolean, isEnabled: Boolean) {
        // The order of checks matters: unsupported wins even if the enabled flag is true, so
        // isSupported=false with isEnabled=true gives NOT_SUPPORTED.
        val event = when {
            !isSupported -> FeatureSituation.NOT_SUPPORTED
            isEnabled -> FeatureSituation.SUPPORTED_AND_ENABLED
            else -> FeatureSituation.SUPPORTED_AND_DISABLED
        }
        logEvent(eventName, "data" to event)
    }

    private fun logEvent(eventName: String, vararg keyValues: Pair<String, *>) {
        // With no pairs, msg is null rather than an empty Bundle, so events without parameters
        // pass null to FirebaseAnalyticsUtil.
        val msg = keyValues.takeIf { it.isNotEmpty() }?.let {
            Bundle().apply {
                it.forEach { entry ->
                    val (key, value) = entry
                    // Only Boolean gets a typed put; an Int such as 3 becomes "3", and a null
                    // value becomes "null", through the string template. Providers send their
                    // firebaseValue instead of their toString form.
                    when (value) {
                        is Boolean -> putBoolean(key, value)
                        is String -> putString(key, value)
                        is FirebaseValueProvider -> putString(key, value.firebaseValue)
                        else -> putString(key, "$value")
                    }
                }
            }
        }
        // Every public method in this object ends up here, so this one call is where all events
        // are sent.
        FirebaseAnalyticsUtil.logEvent(eventName, msg)
    }
}
