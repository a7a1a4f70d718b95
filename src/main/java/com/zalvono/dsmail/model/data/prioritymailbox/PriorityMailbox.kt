/*
 * Models one priority-mailbox entry built from a server response item, turning its integer type
 * and status codes into enums and using the list position as its id. The display mode decides
 * whether a localized unread suffix is added to a displayed name.
 */
package com.zalvono.dsmail.model.data.prioritymailbox

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.vos.response.SettingPriorityMailboxResponseVo

data class PriorityMailbox (
    val category: Category,
    val typeId: Int,
    val display: Display,
    private val index: Int
) {
    /**
     * The id is the index the caller passes in, so it is a list position rather than a server id,
     * and UNDEFINED uses -1.
     */
    val id: Int = index

    constructor(responseVo: SettingPriorityMailboxResponseVo.PriorityMailboxVo, index: Int) : this(
        Category.fromValue(responseVo.type),
        responseVo.typeId,
        Display.fromValue(responseVo.status),
        index)

    fun getNamePostFix(context: Context): String {
        return getNamePostFix(context, display == Display.UnreadItems)
    }

    enum class Category {
        Undefined, Mailbox, Label;

        companion object {
            /**
             * Only codes 1 and 2 are recognized; any other value, such as 0 or 3, becomes
             * Undefined.
             */
            fun fromValue(value: Int): Category {
                return when (value) {
                    1 -> Mailbox
                    2 -> Label
                    else -> Undefined
                }
            }
        }
    }

    enum class Display {
        All, UnreadItems;

        companion object {
            fun fromValue(value: Int): Display {
                // Only 0 means All; any other status, such as 1 or 7, becomes UnreadItems.
                return if (value == 0) {
                    All
                } else {
                    UnreadItems
                }
            }
        }
    }

    companion object {

        val UNDEFINED = PriorityMailbox(Category.Undefined, 0, Display.All, -1)

        @JvmStatic
        fun getNamePostFix(context: Context, unreadOnly: Boolean): String {
            // Returns an empty string when not unread-only, so callers can always append the
            // result to a name.
            return if (unreadOnly) {
                " (" + context.getString(R.string.title_postfix_unread) + ")"
            } else ""
        }
    }
}
