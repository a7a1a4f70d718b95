/*
 * Holds stateless helpers for message lists, HTML signature text and Gson list parsing.
 */
package com.zalvono.dsmail.model.data

import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.model.data.message.Message

object DataUtilities {

    /**
     * The HashSet drops duplicates, and the result order does not follow the input: thread ids 5,
     * 3, 5 give two elements in unspecified order.
     */
    fun retrieveThreadIdList(messageList: List<Message>): List<Long> {
        val resultSet = HashSet<Long>()
        for (message in messageList) {
            resultSet.add(message.threadId)
        }
        return ArrayList(resultSet)
    }

    /**
     * Example: "&nbsp; <div></div>" trims to "<div></div>", which counts as no content.
     */
    fun isSignatureWithContent(signature: String): Boolean {
        val s = trimHtmlSpace(signature)
        return !(s.isEmpty() || s == "<div></div>")
    }

    fun trimHtmlSpace(content: String): String {
        // Only "&nbsp;" and plain spaces are removed. Tabs and newlines stay.
        return content.replace("&nbsp;| ".toRegex(), "")
    }

    fun <T> parseJsonOfList(gson: Gson, jsonList: String, clazz: Class<T>): List<T> {
        // Type arguments cannot be primitive, so a class such as int is swapped for Integer before
        // the list type is built.
        val theClass = when {
            Primitives.isPrimitive(clazz) -> Primitives.wrap(clazz) as Class<Any>
            else -> clazz
        }
        val type = TypeToken.getParameterized(MutableList::class.java, theClass).type
        // Gson returns null for empty input or a JSON null, and the elvis turns that into an empty
        // list.
        return gson.fromJson(jsonList, type) ?: emptyList()
    }
}
