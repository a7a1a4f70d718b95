/*
 * Defines the fixed strings used for analytics reporting: event names, parameter keys, and enums
 * whose constants each carry a reported text value. Every enum except HideCalendarEventAction
 * exposes that text through the shared FirebaseValueProvider interface, so one parameter type can
 * accept any of them. Companion helpers turn raw input into one of these values: an hour, a count,
 * a boolean, an undo flag or a SearchCondition. Nothing here holds mutable state, so every helper
 * is a pure mapping from its arguments to a constant or string.
 */
package com.zalvono.dsmail.model.firebase

import com.zalvono.dsmail.model.data.search.SearchCondition

/**
 * Event name constants come first and all begin with EVENT__. The parameter name constants that
 * follow begin with KEY_.
 */
object FireBaseEvent {

    /**
     * Every event name value here shares the same lowercase prefix. The KEY_ values below carry no
     * prefix.
     */
    const val EVENT__COMPOSE_MESSAGE_ACTION = "syno_compose_message_action"

    const val EVENT__SWITCH_ACCOUNT_INFO = "syno_switch_account_info"

    const val EVENT__CONTACT__ACTION = "syno_contact_action"

    const val EVENT__CALENDAR__HIDE_EVENT = "syno_hide_event"

    const val EVENT__CALENDAR__UNDO_HIDE_EVENT = "syno_undo_hidden_event"

    const val EVENT__CALENDAR__WITH_HIDDEN_EVENT = "syno_with_hidden_event"

    const val EVENT__CALENDAR__VIEW_MODE = "syno_calendar_view"

    const val EVENT__CALENDAR__SUMMARY_NOTIFY_TIME = "syno_summary_notification_scheduled_time"

    const val EVENT__CALENDAR__PLUGIN_USAGE = "syno_calendar_plugin_usage"

    const val EVENT__ADD_TO_CALENDAR = "syno_add_to_calendar_trigger"

    const val EVENT__TEAM_CONTACT_WITH_EMAIL_COUNT = "syno_team_contact_with_email_count"

    const val EVENT__PRIORITY_MAILBOX = "syno_priority_mailbox"

    const val EVENT__INSTALL_REFERRER_URL = "syno_install_referer_url"

    const val EVENT__GET_SERVER_COMPATIBLE_VERSION = "syno_get_server_compatible_version"

    const val EVENT__SIGNATURE_MOBILE = "syno_signature_mobile"

    const val EVENT__SIGNATURE_WEB = "syno_signature_web"

    const val EVENT__SIGNATURE_NONE = "syno_signature_none"

    const val EVENT__EMAIL_VIEW_MODE = "syno_email_view_mode"

    const val EVENT__SEND_MAIL = "syno_send_mail"

    const val EVENT__REPLY_METHOD = "syno_reply_method"

    const val EVENT__AI_WRITER = "syno_ai_writer"

    const val EVENT__AI_SUMMARY = "syno_ai_summary"

    const val EVENT__AI = "syno_ai"

    const val EVENT__THREAD_LIST_ACTION = "syno_thread_list_action"

    const val EVENT__ADVANCED_SEARCH_CONDITION = "syno_advance_search"

    const val EVENT__SNS_REQUEST_FAIL = "syno_sns_request_fail"

    const val EVENT__UPDATE_FAIL = "syno_update_fail"

    const val EVENT__MESSAGE_LIST_ACTION = "syno_message_list_action"

    const val EVENT__MESSAGE_ATTACHMENT = "syno_message_attachment"

    const val EVENT__NOTIFICATION_OPEN = "syno_notification_action_open"

    const val EVENT__NOTIFICATION_UNDO = "syno_notification_action_undo"

    const val EVENT__NOTIFICATION_DELETE = "syno_notification_action_delete"

    const val EVENT__NOTIFICATION_ARCHIVE = "syno_notification_action_archive"

    const val EVENT__NOTIFICATION_READ = "syno_notification_action_read"

    const val EVENT__THREAD_SWIPE_ACTION = "syno_thread_swipe_action"

    const val EVENT__MESSAGE_SWIPE = "syno_message_swipe"

    const val EVENT__CONTACT__CLICK_CONTACT = "syno_click_contact"

    /**
     * Parameter names for reported values. Unlike the event names, these values have no prefix.
     */
    const val KEY_ACTION = "action"

    const val KEY_ENTRY_POINT = "entry_point"

    const val KEY_URL = "url"

    const val KEY_COMPATIBLE_VERSION = "compatible_version"

    const val KEY_LOCATION = "location"

    const val KEY_IS_EDITABLE = "is_editable"

    const val KEY_LOGIN_COUNT = "login_count"

    const val KEY_SEARCH_KEY = "search_key"

    const val KEY_SEARCH_KEYWORD_TYPE = "search_keyword_type"

    const val KEY_DATA = "data"

    /**
     * A constant's Kotlin name and its reported text can differ, for example QUICK_TEMPLATE
     * reports "template". Only firebaseValue, not name, should be used when reporting.
     */
    enum class ComposeMessageAction(override val firebaseValue: String): FirebaseValueProvider {
        NONE("none"),
        STICKER("sticker"),
        QUICK_TEMPLATE("template"),
        ATTACHMENT("attachment")
    }

    enum class ContactAction(override val firebaseValue: String): FirebaseValueProvider {
        VIEW("view"),
        SAVE_TO_DS("save_to_ds"),
        SAVE_TO_MOBILE("save_to_mobile")

    }

    enum class CalendarViewType(override val firebaseValue: String): FirebaseValueProvider {
        MONTH("month"),
        DAY("day"),
        AGENDA("agenda")
    }

    /**
     * Each value is a readable hour range rather than a single hour. DISABLED stands for the case
     * with no hour.
     */
    enum class CalendarSummaryNotifyTime(override val firebaseValue: String): FirebaseValueProvider {
        BEFORE_SEVEN("00:00~06:59"),
        IN_SEVEN("07:00~07:59"),
        IN_EIGHT("08:00~08:59"),
        IN_NINE("09:00~09:59"),
        IN_TEN("10:00~10:59"),
        IN_ELEVEN("11:00~11:59"),
        AFTER_TWELVE("12:00~23:59"),
        DISABLED("disabled");

        companion object {
            /**
             * The when checks null first, then single hours, and everything else falls through to
             * AFTER_TWELVE. For example, hour 8 gives "08:00~08:59", 15 gives "12:00~23:59", and
             * any value outside 0 to 11 also lands in AFTER_TWELVE, including negative hours.
             */
            fun fromHour(hour: Int?): CalendarSummaryNotifyTime {
                return when(hour) {
                    null -> DISABLED
                    0, 1, 2, 3, 4, 5, 6 -> BEFORE_SEVEN
                    7 -> IN_SEVEN
                    8 -> IN_EIGHT
                    9 -> IN_NINE
                    10 -> IN_TEN
                    11 -> IN_ELEVEN
                    else -> AFTER_TWELVE
                }
            }
        }
    }

    enum class CalendarEventEditEntry(override val firebaseValue: String): FirebaseValueProvider {
        MENU_BUTTON("add_to_calendar_button"),
        TIME_IN_CONTENT("time_in_mail"),
        CALENDAR_PLUGIN("calendar_plugin"),
        UNKNOWN("unknown")
    }

    /**
     * UNDO differs from the other entries: HideCalendarEventAction.getFirebaseValueProvider treats
     * it as the signal to invert the action and to use its undo text.
     */
    enum class HideCalendarEventEntry(override val firebaseValue: String): FirebaseValueProvider {
        SWIPE("swiping"),
        LONG_PRESS("long_press"),
        DETAIL_PAGE("detail"),
        UNDO("undo")

    }

    /**
     * Each constant carries two texts, and the reported one is picked per call by
     * toFirebaseValueProvider rather than being fixed on the enum.
     */
    enum class HideCalendarEventAction(val value: String, val undoValue: String) {
        HIDE("hide", "undo_hide"),
        UNHIDE("unhide", "undo_unhide");

        /**
         * A new anonymous provider is built on every call, so two results for the same action are
         * separate objects. HIDE yields "hide" normally and "undo_hide" when isFromUndo is true.
         */
        fun toFirebaseValueProvider(isFromUndo: Boolean): FirebaseValueProvider {
            return object : FirebaseValueProvider {
                override val firebaseValue: String = if (isFromUndo) undoValue else value
            }
        }

        companion object {
            /**
             * The undo flag is computed once from the entry and drives both the choice of action
             * and the choice of text. For example, entry UNDO with isForHide true picks UNHIDE and
             * reports "undo_unhide", while entry SWIPE with isForHide true picks HIDE and reports
             * "hide".
             */
            fun getFirebaseValueProvider(entry: HideCalendarEventEntry, isForHide: Boolean): FirebaseValueProvider {
                val isFromUndo = entry == HideCalendarEventEntry.UNDO

                return getAction(isFromUndo, isForHide).toFirebaseValueProvider(isFromUndo)
            }

            // An undo reverses the original action, so the reported action is inverted
            private fun getAction(isFromUndo: Boolean, isForHide: Boolean): HideCalendarEventAction {
                // Each branch reduces to a single boolean choice. With undo, isForHide true gives
                // UNHIDE and false gives HIDE. Without undo, true gives HIDE and false gives
                // UNHIDE.
                return if (isFromUndo) {
                    val action = if (isForHide) UNHIDE else null
                    action ?: HIDE
                }
                else {
                    val action = if (isForHide) HIDE else null
                    action ?: UNHIDE
                }
            }
        }
    }

    /**
     * One value combines two facts: whether the feature is supported, and if so whether it is
     * enabled.
     */
    enum class FeatureSituation(override val firebaseValue: String): FirebaseValueProvider {
        SUPPORTED_AND_ENABLED("supported_and_enabled"),
        SUPPORTED_AND_DISABLED("supported_and_disabled"),
        NOT_SUPPORTED("not_supported")
    }

    enum class EnabledState(override val firebaseValue: String): FirebaseValueProvider {
        ENABLE("enabled"),
        DISABLE("disabled");

        companion object {
            /**
             * Maps a boolean straight to one of the two constants, so callers never build the text
             * themselves.
             */
            fun getState(enabled: Boolean): EnabledState = if (enabled) ENABLE else DISABLE
        }
    }

    enum class ContactProfileEntry(override val firebaseValue: String): FirebaseValueProvider {
        SEARCH("search"),
        CONTACT_LIST("contact_list")
    }

    enum class EmailViewMode(override val firebaseValue: String): FirebaseValueProvider {
        ConversationView("conversation_view"),
        SingleMessageView("single_message_view")
    }

    /**
     * These constants name where the compose screen was opened from. They are reported as plain
     * text like any other provider.
     */
    enum class ComposeEntry(override val firebaseValue: String): FirebaseValueProvider {
        CONTACT_PROFILE("contact_profile"),
        THREAD_LIST_FLOAT_BUTTON("thread_list_float_button"),
        DRAFT("draft"),
        REPLY_FORWARD("reply_forward"),
        SHARE("share"),
        CANCEL_DELAY_SEND("cancel_delay_send"),
        UNDO_SCHEDULE("undo_schedule"),
        TRY_AI("try_ai")
    }

    enum class ReplyMethodAction(override val firebaseValue: String): FirebaseValueProvider {
        QUICK_REPLY("quick_reply"),
        QUICK_REPLY_ALL("quick_reply_all"),
        EXPAND_TRADITIONAL_REPLY("expand_traditional_reply"),
        EXPAND_TRADITIONAL_REPLY_ALL("expand_traditional_reply_all"),
        ADD_ATTACHMENT_REPLY("add_attachment_reply"),
        ADD_ATTACHMENT_REPLY_ALL("add_attachment_reply_all"),
        MSG_REPLY("msg_reply"),
        MSG_REPLY_ALL("msg_reply_all")
    }

    enum class AIWriterAction(override val firebaseValue: String): FirebaseValueProvider {
        IMPROVE_WRITING("improve_writing"),
        CHECK_GRAMMAR("check_grammar"),
        SMART_COMPOSE("smart_compose"),
        SMART_REPLY("smart_reply"),
        TRANSLATE("translate"),
        SOUND_FORMAL("sound_formal"),
        SOUND_CASUAL("sound_casual"),
        MAKE_SHORTER("make_shorter"),
        MAKE_LONGER("make_longer"),
        CUSTOM_PROMPT("custom_prompt"),
        REGENERATE("regenerate")
    }

    enum class AISummaryAction(override val firebaseValue: String): FirebaseValueProvider {
        BRIEF("brief"),
        DETAIL("detail"),
        NEXT_STEP("next_step")
    }

    /**
     * UNKNOWN is one constant among the others, and nothing in this enum selects it automatically.
     */
    enum class ThreadActionValue(override val firebaseValue: String): FirebaseValueProvider {
        UNKNOWN("unknown"),
        ARCHIVE("archive"),
        MOVE("move"),
        LABEL("label"),
        DELETE("delete"),
        STAR("star"),
        READ("read"),
        SPAM("spam"),
        UNLABEL("unlabel"),
        COLLAPSE_ALL("collapse_all"),
        CANCEL_SCHEDULE_SEND("cancel_schedule_send")
    }

    enum class AdvancedSearchAction(override val firebaseValue: String): FirebaseValueProvider {
        MAILBOX("mailbox"),
        LABEL("label"),
        FROM("from"),
        TO("to"),
        SUBJECT("subject"),
        KEYWORD("keyword"),
        AFTER("after"),
        BEFORE("before"),
        LARGER("larger"),
        SMALLER("smaller"),
        HAS_ATTACHMENT("has_attachment"),
        UNREAD("unread");

        companion object {
            // Sorted, comma-separated values of the conditions in use, e.g. "from,keyword"
            fun getActionListString(condition: SearchCondition): String {
                // Conditions are appended in a fixed order, but that order is lost after the sort
                // below. Mailbox, label, from, to, subject, keyword and the two date bounds are
                // each tested through their own method.
                val actionList = mutableListOf<AdvancedSearchAction>().apply {
                    if (condition.isWithMailbox()) add(MAILBOX)
                    if (condition.isWithLabel()) add(LABEL)
                    if (condition.isWithFrom()) add(FROM)
                    if (condition.isWithTo()) add(TO)
                    if (condition.isWithSubject()) add(SUBJECT)
                    if (condition.isWithKeyword()) add(KEYWORD)
                    if (condition.isWithFromDate()) add(AFTER)
                    if (condition.isWithToDate()) add(BEFORE)

                    // The two size checks are exclusive, so at most one of LARGER or SMALLER is
                    // added. A sizeOperator that is neither Greater nor Less adds nothing.
                    if (condition.sizeOperator == SearchCondition.SizeOperator.Greater) {
                        add(LARGER)
                    }
                    else if (condition.sizeOperator == SearchCondition.SizeOperator.Less) {
                        add(SMALLER)
                    }

                    // The attachment and unread flags are read as properties, unlike the method
                    // checks above.
                    if (condition.isWithHasAttachment) add(HAS_ATTACHMENT)
                    if (condition.isWithUnread) add(UNREAD)
                }

                // The sort is by reported text, not by enum order. For example, FROM, KEYWORD and
                // AFTER are added in that order but produce "after,from,keyword". A condition with
                // nothing set gives an empty string.
                return actionList.map { it.firebaseValue }.sorted().joinToString(",")
            }
        }
    }

    enum class SearchKeywordValue(override val firebaseValue: String): FirebaseValueProvider {
        NORMAL("normal"),
        MAIL("mail")
    }

    enum class LocationValue(override val firebaseValue: String): FirebaseValueProvider {
        CHINA("china"),
        OTHER("other")
    }

    enum class AttachmentType(override val firebaseValue: String): FirebaseValueProvider {
        IMAGE("image"),
        CAMERA("camera"),
        FILE("file"),
        ORIGINAL_ATTACHMENTS("original_attachments"),
        FILE_SHARED_LINK("file_shared_link")
    }

    /**
     * Each constant names a count range. The range boundaries live only in fromCount, not in the
     * constants.
     */
    enum class ScaleCountValue(override val firebaseValue: String): FirebaseValueProvider {
        LESS_5("less_5"),
        FROM_6_TO_10("6_to_10"),
        FROM_11_TO_50("11_to_50"),
        FROM_51_TO_100("51_to_100"),
        FROM_101_TO_200("101_to_200"),
        FROM_201_TO_500("201_to_500"),
        FROM_501_TO_1000("501_to_1000"),
        FROM_1001_TO_2000("1001_to_2000"),
        FROM_2001_TO_3000("2001_to_3000"),
        FROM_3001_TO_4000("3001_to_4000"),
        FROM_4001_TO_5000("4001_to_5000"),
        MORE_THAN_5001("more_than_5001");

        companion object {
            /**
             * Thresholds are tested in ascending order and the first match wins. For example, 150
             * fails count <= 100, passes count <= 200 and gives "101_to_200". Zero and negative
             * counts fall into LESS_5, and any count from 5001 upward gives MORE_THAN_5001.
             */
            fun fromCount(count: Int): ScaleCountValue {
                return when {
                    count <= 5 -> LESS_5
                    count <= 10 -> FROM_6_TO_10
                    count <= 50 -> FROM_11_TO_50
                    count <= 100 -> FROM_51_TO_100
                    count <= 200 -> FROM_101_TO_200
                    count <= 500 -> FROM_201_TO_500
                    count <= 1000 -> FROM_501_TO_1000
                    count <= 2000 -> FROM_1001_TO_2000
                    count <= 3000 -> FROM_2001_TO_3000
                    count <= 4000 -> FROM_3001_TO_4000
                    count <= 5000 -> FROM_4001_TO_5000
                    else -> MORE_THAN_5001
                }
            }
        }
    }

    /**
     * Counts one to five are reported exactly, and anything larger shares one value.
     */
    enum class CountValue(override val firebaseValue: String): FirebaseValueProvider {
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4"),
        FIVE("5"),
        SIX_OR_MORE(">=6");

        companion object {
            /**
             * The result is nullable, so callers must handle zero and negative counts, which give
             * null instead of a constant. For example, 3 gives "3", while both 6 and 40 give
             * ">=6".
             */
            fun fromCount(count: Int): CountValue? {
                if (count <= 0) {
                    return null
                }

                return when (count) {
                    1 -> ONE
                    2 -> TWO
                    3 -> THREE
                    4 -> FOUR
                    5 -> FIVE
                    else -> SIX_OR_MORE
                }
            }
        }
    }

    /**
     * Has a single read-only text property. Every enum in this object implements it except
     * HideCalendarEventAction, which instead produces an anonymous implementation on demand.
     */
    interface FirebaseValueProvider {
        val firebaseValue: String
    }
}
