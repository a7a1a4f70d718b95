/*
 * Removes a Markdown code fence that wraps the whole text, and returns the text unchanged
 * otherwise.
 */
package com.zalvono.dsmail.model.editor

object AIOutputParser {
    // Strips a surrounding Markdown code fence, if both the opening and closing fence are present.
    fun parseAIOutput(message: String): String {
        val beginLength = getCodeBlockStartLength(message)
        if (beginLength == 0) {
            return message
        }

        val endLength = getCodeBlockEndLength(message)
        if (endLength == 0) {
            return message
        }

        // For "```kotlin\nfoo\n```\n" the start is 10 and the end is 5, so the result is
        // substring(10, 13) = "foo". For "```\n```" the fences overlap (4 + 4 > 7), so maxOf
        // yields "".
        return message.substring(beginLength, maxOf(beginLength, message.length - endLength))
    }

    private fun getCodeBlockStartLength(str: String): Int {
        val beginRegex = "^```\\w*\\n".toRegex()
        val find = beginRegex.find(str)
        return find?.value?.length ?: 0
    }

    private fun getCodeBlockEndLength(str: String): Int {
        // The closing fence must sit on its own line and may be followed only by newlines.
        val endRegex = "\\n```\\n*$".toRegex()
        val find = endRegex.find(str)
        return find?.value?.length ?: 0
    }
}
