/*
 * Holds the AI writer screen's state: the arguments sent to the AI, a history of drafts each
 * paired with the action that produced it, and which entry is shown. Index -1 means the original
 * content, and any other value must be a valid history index or the getters throw. The derived
 * counters count the original as an extra slot only when it is not blank. `generatePromptAction`
 * builds the next request from whatever text is currently shown, so actions chain on the latest
 * draft.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.net.request.ai.AICustomArgs

data class AIWriterHostUiState(
    // The content we send to AI
    val aiCustomArgs: AICustomArgs,

    // The AI history actions
    val aiDraftAndActionList: List<Pair<AIResultDisplayInfo, WritingPromptAction>> = listOf(),

    // The current displaying content index of aiDraftAndActionList
    val currentDisplayDraftIndex: Int = ORIGIN_CONTENT_INDEX,

    // The transient UI state events
    val uiStateEventList: List<AIWriterHostUiStateEvent> = listOf(),
) {
    companion object {
        /**
         * This sentinel makes `currentShowingContent` read `aiCustomArgs.content` instead of a
         * history entry.
         */
        const val ORIGIN_CONTENT_INDEX = -1

        val DEFAULT = AIWriterHostUiState(aiCustomArgs = AICustomArgs())
    }

    val currentShowingContent get() =
        if (currentDisplayDraftIndex == ORIGIN_CONTENT_INDEX) {
            aiCustomArgs.content
        } else {
            aiDraftAndActionList[currentDisplayDraftIndex].first.message
        }

    /**
     * Whitespace-only content counts as no original.
     */
    val hasOriginalContent get() = aiCustomArgs.content.trim().isNotEmpty()

    /**
     * For example, index 0 with a non-blank original gives 1, and with a blank original gives 0.
     */
    val currentIndexIncludeOrigin get() = currentDisplayDraftIndex + (if (hasOriginalContent) 1 else 0)

    /**
     * For example, three drafts plus a non-blank original gives 4.
     */
    val listSizeIncludeOrigin get() = aiDraftAndActionList.size + (if (hasOriginalContent) 1 else 0)

    val hasAIResult get() = aiDraftAndActionList.isNotEmpty()

    fun generatePromptAction(promptType: WritingPromptType): WritingPromptAction = when (promptType) {
        // These variants keep the other arguments but replace the content with the shown text.
        WritingPromptType.CustomInstruction -> WritingPromptAction.CustomInstruction(aiCustomArgs.copy(content = currentShowingContent))
        WritingPromptType.Formal -> WritingPromptAction.Formal(currentShowingContent)
        WritingPromptType.Casual -> WritingPromptAction.Casual(currentShowingContent)
        WritingPromptType.FixGrammar -> WritingPromptAction.FixGrammar(currentShowingContent)
        WritingPromptType.ImproveWriting -> WritingPromptAction.ImproveWriting(currentShowingContent)
        WritingPromptType.Longer -> WritingPromptAction.Longer(currentShowingContent)
        WritingPromptType.Shorter -> WritingPromptAction.Shorter(currentShowingContent)
        WritingPromptType.SmartCompose -> WritingPromptAction.SmartCompose(aiCustomArgs.copy(content = currentShowingContent))
        WritingPromptType.SmartReply -> WritingPromptAction.SmartReply(aiCustomArgs.copy(content = currentShowingContent))
        // This replays the action that produced the shown draft, so it requires a draft index
        // rather than -1.
        WritingPromptType.Regenerate -> aiDraftAndActionList[currentDisplayDraftIndex].second
        is WritingPromptType.Translate -> WritingPromptAction.Translate(currentShowingContent, promptType.aiLanguage)
    }
}
