/*
 * Sealed set of UI events for an AI writer host, implementing IfUiStateEvent so that a `when` over
 * them can be exhaustive. The objects carry no data. The data classes carry only what their
 * handler reads: error text, suggestion text, a language flag or finish details.
 */
package com.zalvono.dsmail.viewmodel

sealed class AIWriterHostUiStateEvent() : IfUiStateEvent {

    data object ShowLoading : AIWriterHostUiStateEvent()

    data class ShowError(val errorMessage: String) : AIWriterHostUiStateEvent()

    data object OpenEnterPromptPage : AIWriterHostUiStateEvent()

    data class OpenChooseLanguagePage(val isForLanguageUpdate: Boolean) : AIWriterHostUiStateEvent()

    data class ApplyAISuggestion(val suggestion: String) : AIWriterHostUiStateEvent()

    data object RestoreContentBeforeAI : AIWriterHostUiStateEvent()

    /**
     * Unlike ApplyAISuggestion, this variant asks for the inserted suggestion to be shown
     * highlighted.
     */
    data class ReplaceAISuggestionWithHighlight(val suggestion: String) : AIWriterHostUiStateEvent()

    data object RestoreAIInitialContentWithHighlight : AIWriterHostUiStateEvent()

    data object PopBackStack : AIWriterHostUiStateEvent()

    data object SwitchToSuggestionPage : AIWriterHostUiStateEvent()

    /**
     * Both fields are required, so every finish states whether the selection gets restored.
     */
    data class FinishAI(
        val lastAIInstruction: String,
        val needToRestoreSelection: Boolean
    ) : AIWriterHostUiStateEvent()
}
