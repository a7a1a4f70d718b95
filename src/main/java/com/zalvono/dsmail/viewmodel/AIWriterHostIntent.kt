/*
 * Defines every intent the AI writer host accepts as one sealed hierarchy, so a `when` over it can
 * be exhaustive. Parameterless actions are singleton data objects, and the rest are data classes
 * carrying the input they need.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.net.request.ai.AILanguage

sealed class AIWriterHostIntent {
    // User Action Section
    data class Prompt(val promptType: WritingPromptType) : AIWriterHostIntent()
    data object TriggerTranslate : AIWriterHostIntent()
    data object OpenEnterPromptPage : AIWriterHostIntent()
    data object GoToPreviousContent : AIWriterHostIntent()
    data object GoToNextContent : AIWriterHostIntent()
    data object ApplySuggestionAndFinishAI : AIWriterHostIntent()
    data object DiscardSuggestionAndFinishAI : AIWriterHostIntent()
    data object NavigateToChooseOutputLanguage : AIWriterHostIntent()
    data object LeavePage : AIWriterHostIntent()

    // Additional Action Related
    data object StopGenerating : AIWriterHostIntent()
    /**
     * The flag chooses whether the original content or the AI result is previewed.
     */
    data class PreviewCurrentContent(val isOriginal: Boolean) : AIWriterHostIntent()
    data class OnLanguageSelected(val language: AILanguage, val isForLanguageUpdate: Boolean) : AIWriterHostIntent()
    data class OnPromptInstructionChanged(val instruction: String) : AIWriterHostIntent()
}
