/*
 * Holds one AI-generated thread summary and converts it between three forms: a server response
 * object, an on-screen result, and a database row. Both secondary constructors delegate to the
 * primary one. convertToContentValues writes the same six column names that
 * convertCursorToAISummary reads, so a stored row reads back into an equal value. generateForEmpty
 * builds a blank placeholder that reports no valid content.
 */
package com.zalvono.dsmail.model.ai.data

import android.content.ContentValues
import android.database.Cursor

import com.zalvono.dsmail.adapters.multiplemessage.SummaryType
import com.zalvono.dsmail.model.editor.AIOutputParser
import com.zalvono.dsmail.net.vos.response.ai.AISummaryVo

import java.time.Instant

data class AISummary(
    val content: String,
    val deIdentified: Boolean,
    val requestId: String,
    val summaryMode: Int,
    val generatedSecond: Long,
    val threadId: Long,
) {

    /**
     * Whitespace-only text counts as absent, so the placeholder from generateForEmpty, with its
     * empty content, always reports false here.
     */
    val hasValidContent: Boolean
        get() = content.isNotBlank()

    /**
     * Only the content is passed through AIOutputParser before it is kept. The other fields are
     * copied from the response unchanged.
     */
    constructor(aiSummaryVo: AISummaryVo, threadId: Long) : this(
        content = AIOutputParser.parseAIOutput(aiSummaryVo.content),
        deIdentified = aiSummaryVo.deIdentified,
        requestId = aiSummaryVo.requestId,
        summaryMode = aiSummaryVo.summaryMode,
        generatedSecond = aiSummaryVo.generatedSecond,
        threadId = threadId,
    )

    /**
     * This path carries no generation time, so the current device time in epoch seconds is
     * recorded instead.
     */
    constructor(
        aIResultDisplayInfo: AIResultDisplayInfo,
        summaryType: SummaryType,
        threadId: Long
    ) : this(
        content = aIResultDisplayInfo.message,
        deIdentified = aIResultDisplayInfo.deIdentified,
        requestId = aIResultDisplayInfo.id,
        summaryMode = summaryType.serverValue,
        generatedSecond = Instant.now().epochSecond,
        threadId = threadId,
    )

    fun convertToContentValues(): ContentValues {
        return ContentValues().apply {
            put("thread_id", threadId)
            put("content", content)
            // The Boolean is stored in ContentValues and read back below as an integer, where any
            // value greater than zero means true.
            put("de_identified", deIdentified)
            put("request_ids", requestId)
            put("summary_mode", summaryMode)
            put("generated_time", generatedSecond)
        }
    }

    companion object {
        fun convertCursorToAISummary(cursor: Cursor): AISummary {
            with(cursor) {
                // getColumnIndex returns -1 for a column missing from the projection, and the
                // getters below would then fail. The cursor must therefore include all six columns
                // and be positioned on a row.
                val threadIndex = getColumnIndex("thread_id")
                val contentIndex = getColumnIndex("content")
                val deIdentifiedIndex = getColumnIndex("de_identified")
                val requestIdsIndex = getColumnIndex("request_ids")
                val summaryModeIndex = getColumnIndex("summary_mode")
                val generatedTimeIndex = getColumnIndex("generated_time")

                return AISummary(
                    content = getString(contentIndex),
                    deIdentified = getInt(deIdentifiedIndex) > 0,
                    requestId = getString(requestIdsIndex),
                    summaryMode = getInt(summaryModeIndex),
                    generatedSecond = getLong(generatedTimeIndex),
                    threadId = getLong(threadIndex),
                )
            }
        }

        /**
         * Only the summary mode carries meaning here. The zero thread id and zero time tie the
         * placeholder to no stored row.
         */
        fun generateForEmpty(summaryType: SummaryType): AISummary {
            return AISummary(
                content = "",
                deIdentified = false,
                requestId = "",
                summaryMode = summaryType.serverValue,
                generatedSecond = 0,
                threadId = 0,
            )
        }
    }
}
