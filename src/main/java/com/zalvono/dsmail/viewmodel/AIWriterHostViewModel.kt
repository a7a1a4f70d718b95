/*
 * Runs the AI writing screen. The UI sends intents to dispatch, and they change one StateFlow of
 * AIWriterHostUiState. One-shot UI events, such as navigation, errors or applying text, are added
 * to a list inside that state. The UI must remove each event with eventConsumed once it has
 * handled it. Each successful prompt adds its result and its action to a list of at most 50
 * drafts, and the next/previous intents move an index through that list.
 */
package com.zalvono.dsmail.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.net.exception.AIException
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.net.request.ai.AICustomArgs
import com.zalvono.dsmail.net.request.ai.AILanguage
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.util.Utilities
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AIWriterHostViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(AIWriterHostUiState.DEFAULT)
    val uiState: StateFlow<AIWriterHostUiState> = _uiState.asStateFlow()
    /**
     * Holds the coroutine of the latest prompt so that a new prompt or StopGenerating can cancel
     * it, which keeps at most one prompt running.
     */
    private var promptJob: Job? = null

    fun initUIState(aICustomArgs: AICustomArgs) {
        updateUiState { uiState ->
            uiState.copy(aiCustomArgs = aICustomArgs)
        }
    }

    fun dispatch(intent: AIWriterHostIntent) {
        when (intent) {
            is AIWriterHostIntent.Prompt -> prompt(intent.promptType)
            is AIWriterHostIntent.OnLanguageSelected -> onLanguageSelected(intent.language, intent.isForLanguageUpdate)
            is AIWriterHostIntent.OnPromptInstructionChanged -> onPromptInstructionChanged(intent.instruction)
            is AIWriterHostIntent.PreviewCurrentContent -> previewCurrentContent(intent.isOriginal)
            AIWriterHostIntent.LeavePage -> emitEventToUI(AIWriterHostUiStateEvent.PopBackStack)
            AIWriterHostIntent.NavigateToChooseOutputLanguage -> emitEventToUI(AIWriterHostUiStateEvent.OpenChooseLanguagePage(true))
            AIWriterHostIntent.TriggerTranslate -> emitEventToUI(AIWriterHostUiStateEvent.OpenChooseLanguagePage(false))
            AIWriterHostIntent.OpenEnterPromptPage -> emitEventToUI(AIWriterHostUiStateEvent.OpenEnterPromptPage)
            AIWriterHostIntent.GoToNextContent -> goToNextContent()
            AIWriterHostIntent.GoToPreviousContent -> goToPreviousContent()
            // The restore event is added before FinishAI, so the UI reads them in that order from
            // the event list.
            AIWriterHostIntent.DiscardSuggestionAndFinishAI -> {
                val instruction = uiState.value.aiCustomArgs.instruction
                emitEventToUI(AIWriterHostUiStateEvent.RestoreContentBeforeAI)
                emitEventToUI(AIWriterHostUiStateEvent.FinishAI(instruction, true))
            }
            AIWriterHostIntent.ApplySuggestionAndFinishAI -> applySuggestionAndFinishAI()
            AIWriterHostIntent.StopGenerating -> stopGenerating()
        }
    }

    /**
     * Logs the action and shows loading, then builds the prompt action from the state at call
     * time. It runs the action in a coroutine and stores the result or reports the error.
     */
    private fun prompt(type: WritingPromptType) {
        FirebaseEventUtil.logAIWriterAction(type.firebaseArg)
        emitEventToUI(AIWriterHostUiStateEvent.ShowLoading)
        val promptAction = uiState.value.generatePromptAction(type)
        // This is decided before launching so that the result handler knows whether to clear the
        // instruction after a custom-instruction prompt succeeds.
        val needToClearInstruction = promptAction is WritingPromptAction.CustomInstruction
        // Cancelling the previous job stops an older prompt from adding its result after this one
        // starts.
        promptJob?.cancel()
        promptJob = viewModelScope.launch {
            // Runs the action with the 1200 ms minimum constant and yields a Result. Its failure
            // path goes to showErrorMessage.
            val result = Utilities.ensureMinExecutionTime(MIN_ENSURE_EXECUTION_MILLIS) {
                promptAction.execute()
            }
            val resultInfo = result.getOrNull()

            // Added on both success and failure, so whatever page was opened for loading is popped
            // either way.
            emitEventToUI(AIWriterHostUiStateEvent.PopBackStack)
            if (resultInfo != null) {
                updateUiState { uiState ->
                    val currentInstruction = uiState.aiCustomArgs.instruction
                    val instruction = if (needToClearInstruction) {
                        ""
                    } else {
                        currentInstruction
                    }
                    // A worked example: with 50 drafts stored, the 51st is appended and
                    // takeLast(50) drops the oldest. The index then becomes lastIndex, which is
                    // 49, so the newest draft is shown.
                    val updatedList = uiState.aiDraftAndActionList.plus(resultInfo to promptAction)
                        .takeLast(MAX_SUGGESTION_COUNT)
                    uiState.copy(
                        aiCustomArgs = uiState.aiCustomArgs.copy(instruction = instruction),
                        aiDraftAndActionList = updatedList,
                        currentDisplayDraftIndex = updatedList.lastIndex
                    )
                }
                emitEventToUI(AIWriterHostUiStateEvent.SwitchToSuggestionPage)
            } else {
                showErrorMessage(result)
            }
        }
    }

    /**
     * Only failures whose cause is an Exception produce a ShowError event. A successful Result or
     * a non-Exception Throwable emits nothing.
     */
    private fun showErrorMessage(result: Result<AIResultDisplayInfo>) {
        // Show error msg.
        val context = App.getContext()
        val exception = result.exceptionOrNull()
        if (exception is Exception) {
            // AIException carries its own string resource. Any other exception is turned into text
            // by the mail exception interpreter.
            val error = if (exception is AIException) {
                context.getString(exception.messageResId)
            } else {
                val exceptionInterpreter = MailPlusExceptionInterpreter(context)
                exceptionInterpreter.interpreteException(exception)
            }
            emitEventToUI(AIWriterHostUiStateEvent.ShowError(error))
        }
    }

    /**
     * AUTO is never saved as a recent language. The flag decides whether the choice only updates
     * the output language or starts a translate prompt in that language.
     */
    private fun onLanguageSelected(selectedLanguage: AILanguage, isForLanguageUpdate: Boolean) {
        if (selectedLanguage != AILanguage.AUTO) {
            AIRepository.setLocalRecentAILanguage(selectedLanguage)
        }
        emitEventToUI(AIWriterHostUiStateEvent.PopBackStack)
        if (isForLanguageUpdate) {
            updateUiState { uiState ->
                uiState.copy(aiCustomArgs = uiState.aiCustomArgs.copy(language = selectedLanguage))
            }
        } else {
            prompt(WritingPromptType.Translate(selectedLanguage))
        }
    }

    private fun onPromptInstructionChanged(instruction: String) {
        updateUiState { uiState ->
            uiState.copy(aiCustomArgs = uiState.aiCustomArgs.copy(instruction = instruction))
        }
    }

    private fun previewCurrentContent(isOriginal: Boolean) {
        if (isOriginal) {
            emitEventToUI(AIWriterHostUiStateEvent.RestoreAIInitialContentWithHighlight)
        } else {
            previewCurrentAIContent()
        }
    }

    private fun previewCurrentAIContent() {
        val uiState = uiState.value
        val currentContent = uiState.currentShowingContent
        emitEventToUI(AIWriterHostUiStateEvent.ReplaceAISuggestionWithHighlight(currentContent))
    }

    private fun goToNextContent() {
        updateUiState { uiState ->
            val lastIndex = uiState.aiDraftAndActionList.lastIndex
            // The index is capped at the last draft. With an empty list, lastIndex is -1, so an
            // index of -1 stays at -1.
            uiState.copy(currentDisplayDraftIndex = (uiState.currentDisplayDraftIndex + 1).coerceAtMost(lastIndex))
        }
    }

    private fun goToPreviousContent() {
        updateUiState { uiState ->
            uiState.copy(currentDisplayDraftIndex = (uiState.currentDisplayDraftIndex - 1).coerceAtLeast(-1))
        }
    }

    private fun applySuggestionAndFinishAI() {
        val uiState = uiState.value
        val content = uiState.currentShowingContent
        val instruction = uiState.aiCustomArgs.instruction
        emitEventToUI(AIWriterHostUiStateEvent.ApplyAISuggestion(content))
        emitEventToUI(AIWriterHostUiStateEvent.FinishAI(instruction, false))
    }

    /**
     * Cancelling the job means its PopBackStack and result updates are never added. This pop
     * closes the loading page instead.
     */
    private fun stopGenerating() {
        promptJob?.cancel()
        emitEventToUI(AIWriterHostUiStateEvent.PopBackStack)
    }

    /**
     * Removes every queued event with this id. Other pending events stay in the list.
     */
    fun eventConsumed(id: Long) {
        updateUiState { uiState ->
            uiState.copy(uiStateEventList = uiState.uiStateEventList.filter { it.id != id })
        }
    }

    companion object {
        private const val MAX_SUGGESTION_COUNT = 50
        private const val MIN_ENSURE_EXECUTION_MILLIS = 1200L
    }

    /**
     * MutableStateFlow.update may run the callback more than once under concurrent updates, so
     * callbacks must only compute the new state from the one they are given.
     */
    private fun updateUiState(callback: (AIWriterHostUiState) -> AIWriterHostUiState) {
        _uiState.update {
            callback(it)
        }
    }

    /**
     * Events are appended rather than replaced, so several emitted in a row all stay queued in
     * order until each is consumed.
     */
    private fun emitEventToUI(event: AIWriterHostUiStateEvent) {
        updateUiState { uiState ->
            uiState.copy(uiStateEventList = uiState.uiStateEventList.plus(event))
        }
    }
}
