/*
 * Backs an auto-reply settings screen: a StateFlow of AutoReplyUIState is seeded from the
 * repository's local copy, then replaced by a remote load of the auto-reply followed by the
 * custom-reply list. UI actions arrive through dispatch, which rewrites the display state and
 * recomputes whether saving is allowed by comparing against a snapshot taken after a fully
 * successful load. One-off effects such as dialogs and navigation are queued in the state's event
 * list and stay there until the UI calls eventConsumed with their id. Network calls set isLoading,
 * and failures become a request-fail dialog.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.ext.atAutoReplyEndOfDay
import com.zalvono.dsmail.ext.toAutoReplyEndOfDate
import com.zalvono.dsmail.ext.toStartOfDate
import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.repository.ForwardReplyRepository
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ManageAutoReplyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Resolved from the application on every read; handleRequestException uses it to build the
     * error interpreter.
     */
    private val context: Context
        get() = getApplication<Application>()

    /**
     * Starts from the local copy so the screen has content before the remote fetch returns.
     */
    private val _uiState = MutableStateFlow(
        AutoReplyUIState(
            autoReplyDisplay = ForwardReplyRepository.getLocalForwardReply().toAutoReplyDisplay(),
        )
    )
    val uiState: StateFlow<AutoReplyUIState> = _uiState.asStateFlow()

    // State captured after the initial remote load; used to detect unsaved changes.
    private var originAutoReplyUIState: AutoReplyUIState? = null
    private val autoReplyDisplay: AutoReplyDisplay
        get() = uiState.value.autoReplyDisplay

    /**
     * False while the snapshot is null, so before a successful load the save button stays off and
     * leaving needs no confirmation.
     */
    private val isAutoReplyDisplayChanged: Boolean
        get() = originAutoReplyUIState?.autoReplyDisplay.let {
            it != null && it != autoReplyDisplay
        }

    init {
        fetchAllRemoteData()
    }

    /**
     * The two fetches run in order inside one coroutine, and the first failure stops the chain.
     * The snapshot is taken only after both succeed and after the save button is set, so the
     * stored state already holds the disabled button.
     */
    private fun fetchAllRemoteData() {
        viewModelScope.launch {
            if (!fetchRemoteAutoReplyAndUpdateUI()) return@launch
            if (!fetchRemoteCustomReplyListAndUpdateUI()) return@launch
            updateCheckButtonState()
            originAutoReplyUIState = _uiState.value
        }
    }

    private suspend fun fetchRemoteAutoReplyAndUpdateUI(): Boolean {
        updateUiState { it.copy(isLoading = true) }
        // Result.onSuccess and onFailure are inline, so these returns exit the function itself.
        ForwardReplyRepository.getRemoteForwardReply().onSuccess { autoReply ->
            updateUiState { it.copy(autoReplyDisplay = autoReply.toAutoReplyDisplay(), isLoading = false) }
            return true
        }.onFailure {
            // Without the auto-reply the page cannot be edited, so the failure dialog asks the UI
            // to leave.
            handleRequestException(it, needToLeavePage = true)
            return false
        }
        return false
    }

    private suspend fun fetchRemoteCustomReplyListAndUpdateUI(): Boolean {
        updateUiState { it.copy(isLoading = true) }
        ForwardReplyRepository.listRemoteCustomAutoReplies().onSuccess { customReplies ->
            updateUiState { it.copy(isLoading = false, customAutoReplyList = customReplies) }
            return true
        }.onFailure {
            handleRequestException(it, needToLeavePage = true)
            return false
        }
        return false
    }

    /**
     * Intents that carry data are matched by type, and the object intents by equality.
     */
    fun dispatch(intent: AutoReplyUIIntent) {
        when (intent) {
            is AutoReplyUIIntent.EnableAutoReply -> enableAutoReply(intent.enable)
            is AutoReplyUIIntent.OnBeginDatePicked -> onBeginDatePicked(intent.localDate)
            is AutoReplyUIIntent.OnEndDatePicked -> onEndDatePicked(intent.localDate)
            is AutoReplyUIIntent.OnSubjectChanged -> updateSubject(intent.subject)
            is AutoReplyUIIntent.OnMessageChanged -> updateMessage(intent.message)
            is AutoReplyUIIntent.DeleteCustomReply -> deleteAndFetchCustomReply(intent.sender)

            AutoReplyUIIntent.ToggleCustomBeginTime -> toggleCustomBeginTime()
            AutoReplyUIIntent.ToggleCustomEndTime -> toggleCustomEndTime()
            AutoReplyUIIntent.OnBeginDateClicked -> onBeginDateClicked()
            AutoReplyUIIntent.OnEndDateClicked -> onEndDateClicked()
            AutoReplyUIIntent.SaveAutoReply -> saveAutoReply()
            AutoReplyUIIntent.CheckBeforeLeave -> checkBeforeLeave()
            AutoReplyUIIntent.RefreshCustomReplyList -> refreshCustomReplyList()
        }
    }

    /**
     * On success the list is reloaded, and that reload clears isLoading. A failed delete keeps the
     * page open, but a failed reload asks to leave.
     */
    private fun deleteAndFetchCustomReply(sender: String) {
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }
            ForwardReplyRepository.deleteRemoteCustomAutoReply(sender).onSuccess {
                fetchRemoteCustomReplyListAndUpdateUI()
            }.onFailure {
                handleRequestException(it, false)
            }
        }
    }

    /**
     * Only a display that differs from the loaded snapshot triggers the discard prompt.
     */
    private fun checkBeforeLeave() {
        val event = if (isAutoReplyDisplayChanged) {
            AutoReplyUIStateEvent.ShowDiscardChangesDialog
        } else {
            AutoReplyUIStateEvent.LeaveAutoReplyPage
        }
        emitEventToUI(event)
    }

    private fun refreshCustomReplyList() {
        viewModelScope.launch {
            fetchRemoteCustomReplyListAndUpdateUI()
        }
    }

    /**
     * Validation runs before any coroutine starts, so blank content never reaches the network.
     * Only a successful save navigates away.
     */
    private fun saveAutoReply() {
        val isContentNotNullOrBlank = validateAutoReplyContent()
        if (!isContentNotNullOrBlank) return
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }
            ForwardReplyRepository.setRemoteAutoReply(autoReplyDisplay).onSuccess {
                emitEventToUI(AutoReplyUIStateEvent.LeaveAutoReplyPage)
            }.onFailure {
                handleRequestException(it, false)
            }
        }
    }

    /**
     * A Throwable that is not an Exception shows no dialog, but isLoading is cleared in every
     * case.
     */
    private fun handleRequestException(throwable: Throwable, needToLeavePage: Boolean) {
        (throwable as? Exception)?.let {
            val exceptionMessage = MailPlusExceptionInterpreter(context).interpreteException(it)!!
            emitEventToUI(
                AutoReplyUIStateEvent.ShowRequestFailDialog(
                    exceptionMessage,
                    needToLeavePage
                )
            )
        }
        updateUiState { it.copy(isLoading = false) }
    }

    /**
     * Trimming first makes whitespace-only text count as blank; for example, a subject of "  "
     * becomes "". The subject is checked first, so when both fields are blank only the no-subject
     * dialog is shown.
     */
    private fun validateAutoReplyContent(): Boolean {
        val subjectBlankOrNull = autoReplyDisplay.subject.trim().isNullOrBlank()
        val messageBlankOrNull = autoReplyDisplay.message.trim().isNullOrBlank()
        return if (subjectBlankOrNull) {
            emitEventToUI(AutoReplyUIStateEvent.ShowNoSubjectDialog)
            false
        } else if (messageBlankOrNull) {
            emitEventToUI(AutoReplyUIStateEvent.ShowNoMessageDialog)
            false
        } else {
            true
        }
    }

    private fun updateSubject(subject: String) {
        val updatedAutoReply = autoReplyDisplay.copy(subject = subject)
        updateAutoReplyDisplayAndSaveButton(updatedAutoReply)
    }

    private fun updateMessage(message: String) {
        val updatedAutoReply = autoReplyDisplay.copy(message = message)
        updateAutoReplyDisplayAndSaveButton(updatedAutoReply)
    }

    private fun enableAutoReply(enable: Boolean) {
        val enableAutoReply = autoReplyDisplay.copy(replyEnable = enable)
        updateAutoReplyDisplayAndSaveButton(enableAutoReply)
    }

    /**
     * The old begin and end are read before the flag flips. If the flipped display reports a
     * conflict, begin is moved onto the current end; otherwise it stays.
     */
    private fun toggleCustomBeginTime() {
        val oldTime = autoReplyDisplay.beginDateTime
        val endTime = autoReplyDisplay.endDateTime
        val isBeginChecked = !autoReplyDisplay.isBeginChecked
        updateUiState {
            it.copy(autoReplyDisplay = it.autoReplyDisplay.copy(isBeginChecked = isBeginChecked))
        }
        val timeForSummary = if (autoReplyDisplay.isConflictWithDateTime()) endTime else oldTime
        updateDateAndTimeSummary(timeForSummary, endTime)
    }

    /**
     * While custom begin is off, the first click turns it on instead of opening the picker.
     */
    private fun onBeginDateClicked() {
        if (!autoReplyDisplay.isBeginChecked) {
            dispatch(AutoReplyUIIntent.ToggleCustomBeginTime)
        } else {
            val date = autoReplyDisplay.beginDateTime.toLocalDate()
            emitEventToUI(AutoReplyUIStateEvent.ShowPickBeginDateDialog(date))
        }
    }

    /**
     * If enabling the end causes a conflict, end is set to one day after begin, so a begin on day
     * D gives an end on day D+1. Otherwise the previous end is kept.
     */
    private fun toggleCustomEndTime() {
        val beginTime = autoReplyDisplay.beginDateTime
        val oldTime = autoReplyDisplay.endDateTime
        val isEndChecked = !autoReplyDisplay.isEndChecked
        updateUiState {
            it.copy(autoReplyDisplay = it.autoReplyDisplay.copy(isEndChecked = isEndChecked))
        }
        val newEndTime = beginTime.plusDays(1)
        val timeForSummary = if (autoReplyDisplay.isConflictWithDateTime()) newEndTime else oldTime
        updateDateAndTimeSummary(beginTime, timeForSummary)
    }

    private fun onEndDateClicked() {
        if (!autoReplyDisplay.isEndChecked) {
            dispatch(AutoReplyUIIntent.ToggleCustomEndTime)
        } else {
            val date = autoReplyDisplay.endDateTime.toLocalDate()
            emitEventToUI(AutoReplyUIStateEvent.ShowPickEndDateDialog(date))
        }
    }

    /**
     * The new begin is the start of the picked day. If it conflicts with the current end, the end
     * is moved to the new begin so the range does not invert.
     */
    private fun onBeginDatePicked(pickedDate: LocalDate) {
        val newBeginTime = pickedDate.atStartOfDay()
        val timeForSummary = if (autoReplyDisplay.isConflictWithDateTime(newBeginTime)) {
            newBeginTime
        } else {
            autoReplyDisplay.endDateTime
        }
        updateDateAndTimeSummary(newBeginTime, timeForSummary)
    }

    /**
     * The mirror of onBeginDatePicked: a conflicting new end pulls begin onto it, and otherwise
     * begin is unchanged.
     */
    private fun onEndDatePicked(pickedDate: LocalDate) {
        val newEndTime = pickedDate.atAutoReplyEndOfDay()
        val timeForSummary = if (autoReplyDisplay.isConflictWithDateTime(end = newEndTime)) {
            newEndTime
        } else {
            autoReplyDisplay.beginDateTime
        }
        updateDateAndTimeSummary(timeForSummary, newEndTime)
    }

    /**
     * The summary gets null for any side whose checkbox is off. The stored times are still
     * written, normalized to start and end of day, so they survive toggling off and back on.
     */
    private fun updateDateAndTimeSummary(
        beginDateTime: LocalDateTime,
        endDateTime: LocalDateTime
    ) {
        val currentRepliedTime = if (autoReplyDisplay.isBeginChecked) beginDateTime else null
        val currentEndTime = if (autoReplyDisplay.isEndChecked) endDateTime else null
        val timeSummary = ForwardReply.toTimeSummaryString(currentRepliedTime, currentEndTime)
        val updateAutoReply = autoReplyDisplay.copy(
            beginDateTime = beginDateTime.toStartOfDate(),
            endDateTime = endDateTime.toAutoReplyEndOfDate(),
            timeSummary = timeSummary
        )
        updateAutoReplyDisplayAndSaveButton(updateAutoReply)
    }

    /**
     * Events are appended, so several can be pending at once, and each stays in state until the UI
     * consumes it by id.
     */
    private fun emitEventToUI(event: AutoReplyUIStateEvent) {
        updateUiState { state ->
            val newEventList = (state.uiStateEventList + event)
            state.copy(uiStateEventList = newEventList)
        }
    }

    /**
     * Removes every event with this id; an unknown id leaves the list unchanged.
     */
    fun eventConsumed(id: Long) {
        updateUiState { state ->
            val newEventList = (state.uiStateEventList.filter { it.id != id })
            state.copy(uiStateEventList = newEventList)
        }
    }

    /**
     * MutableStateFlow.update retries on concurrent writes, so the lambda may run more than once
     * and should only derive new state.
     */
    private fun updateUiState(update: (AutoReplyUIState) -> AutoReplyUIState) {
        _uiState.update(update)
    }

    private fun updateCheckButtonState() {
        // Because the state is compared with the snapshot, editing a value back to its loaded form
        // disables the button again.
        updateUiState { it.copy(isSaveButtonEnabled = isAutoReplyDisplayChanged) }
    }

    /**
     * The display must be written first, because isAutoReplyDisplayChanged reads it back through
     * uiState.
     */
    private fun updateAutoReplyDisplayAndSaveButton(autoReplyDisplay: AutoReplyDisplay) {
        updateUiState { it.copy(autoReplyDisplay = autoReplyDisplay) }
        updateCheckButtonState()
    }
}
