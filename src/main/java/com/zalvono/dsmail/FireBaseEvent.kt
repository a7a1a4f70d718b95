/*
 * Defines the string constants and enum-to-string mappings used to name analytics events and their
 * parameter values. `KEY_` constants are parameter keys and `EVENT__` constants are event names.
 * Each enum pairs a constant with an explicit lowercase value. Two companion helpers turn app
 * state into a single value string: one from a search condition, one from a count.
 */
package com.zalvono.dsmail

import com.zalvono.dsmail.model.data.search.SearchCondition

object FireBaseEvent {
    const val KEY_ACTION = "action"
    const val KEY_IS_EDITABLE = "is_editable"
    const val KEY_LOGIN_COUNT = "login_count"
    const val KEY_SEARCH_KEY = "search_key"

    const val EVENT__NOTIFICATION_OPEN = "syno_notification_action_open"
    const val EVENT__NOTIFICATION_ARCHIVE = "syno_notification_action_archive"
    const val EVENT__NOTIFICATION_DELETE = "syno_notification_action_delete"
    const val EVENT__NOTIFICATION_READ = "syno_notification_action_read"
    const val EVENT__NOTIFICATION_UNDO = "syno_notification_action_undo"
    const val EVENT__SIGNATURE_NONE = "syno_signature_none"
    const val EVENT__SIGNATURE_MOBILE = "syno_signature_mobile"
    const val EVENT__SIGNATURE_WEB = "syno_signature_web"
    const val EVENT__MESSAGE_SWIPE = "syno_message_swipe"
    const val EVENT__COMPOSE_MESSAGE_ACTION = "syno_compose_message_action"
    const val EVENT__SWITCH_ACCOUNT_INFO = "syno_switch_account_info"
    const val EVENT__ADVANCED_SEARCH_CONDITION = "syno_advance_search"
    const val EVENT__MESSAGE_LIST_ACTION = "syno_message_list_action"
    const val EVENT__THREAD_LIST_ACTION = "syno_thread_list_action"
    const val EVENT__CONTACT_ACTION = "syno_contact_action"

    /**
     * Each constant carries its own explicit string, so renaming a constant in Kotlin does not
     * change the recorded value.
     */
    enum class ThreadActionValue(val actionValue: String) {
        UNKNOWN("unknown"),
        ARCHIVE("archive"),
        MOVE("move"),
        LABEL("label"),
        DELETE("delete"),
        STAR("star"),
        READ("read"),
        SPAM("spam"),
        UNLABEL("unlabel"),
        COLLAPSEALL("collapse_all")
    }

    enum class ComposeMessageAction(val actionValue: String) {
        NONE("none"),
        STICKER("sticker"),
        QUICK_REPLY("quick_reply"),
        ATTACHMENT("attachment")
    }

    enum class AdvancedSearchAction(val actionValue: String) {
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
            /**
             * Adds one action for each criterion the condition has set, then returns their value
             * strings sorted and comma-joined. For example, from, keyword and unread give
             * "from,keyword,unread". A condition with nothing set gives an empty string.
             */
            fun getActionListString(condition: SearchCondition): String {
                val actionList = arrayListOf<AdvancedSearchAction>()
                if (condition.isWithMailbox) {
                    actionList.add(MAILBOX)
                }
                if (condition.isWithLabel) {
                    actionList.add(LABEL)
                }
                if (condition.isWithFrom) {
                    actionList.add(FROM)
                }
                if (condition.isWithTo) {
                    actionList.add(TO)
                }
                if (condition.isWithSubject) {
                    actionList.add(SUBJECT)
                }
                if (condition.isWithKeyword) {
                    actionList.add(KEYWORD)
                }
                if (condition.isWithFromDate) {
                    actionList.add(AFTER)
                }
                if (condition.isWithToDate) {
                    actionList.add(BEFORE)
                }
                // The size check adds at most one of LARGER or SMALLER. Any other operator
                // contributes nothing.
                if (condition.sizeOperator == SearchCondition.SizeOperator.Greater) {
                    actionList.add(LARGER)
                } else if (condition.sizeOperator == SearchCondition.SizeOperator.Less) {
                    actionList.add(SMALLER)
                }
                if (condition.isWithHasAttachment) {
                    actionList.add(HAS_ATTACHMENT)
                }
                if (condition.isWithUnread) {
                    actionList.add(UNREAD)
                }
                // Sorting is by the value string, not by enum order, so the output does not depend
                // on the order of the checks above. For example, HAS_ATTACHMENT and AFTER yield
                // "after,has_attachment".
                return actionList.map { it.actionValue }.sorted().joinToString(",")
            }
        }
    }

    enum class ContactAction(val actionValue: String) {
        VIEW("view"),
        SAVE_TO_DS("save_to_ds"),
        SAVE_TO_MOBILE("save_to_mobile")
    }

    /**
     * Buckets a count into six fixed strings, with every count of six or more sharing one bucket.
     */
    enum class CountValue(val value: String) {
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4"),
        FIVE("5"),
        SIX_OR_MORE(">=6");

        companion object {
            @JvmStatic
            fun getValueString(count: Int): String? {
                if (count <= 0) {
                    return null
                }
                return when (count) {
                    1 -> ONE.value
                    2 -> TWO.value
                    3 -> THREE.value
                    4 -> FOUR.value
                    5 -> FIVE.value
                    else -> SIX_OR_MORE.value
                }
            }
        }
    }
}
