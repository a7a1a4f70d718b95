/*
 * Builds the variable map for a summary request from the message text and the account addresses.
 * It adds a third entry that is read from the app's string resources each time the map is built.
 */
package com.zalvono.dsmail.net.request.ai

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R

data class AISummaryArgs(
    val messagesData: String = "",
    val smtpAccountList: List<String> = listOf()
) {
    fun toApiVarMap(): MutableMap<String, Any> {
        val varMap: MutableMap<String, Any> = mutableMapOf()

        varMap[VARS_KEY__MESSAGES_DATA] = messagesData
        // Comma-joined with no spaces; an empty list gives "".
        varMap[VARS_KEY__NAME_ADDRESS_LIST] = smtpAccountList.joinToString(",")
        varMap[VARS_KEY__SYSTEM_LANGUAGE] = App.getContext().getString(R.string.lang_value)

        return varMap
    }

    companion object {
        private const val VARS_KEY__MESSAGES_DATA = "messages_data"
        private const val VARS_KEY__NAME_ADDRESS_LIST = "my_email_address_list"
        private const val VARS_KEY__SYSTEM_LANGUAGE = "code"
    }
}
