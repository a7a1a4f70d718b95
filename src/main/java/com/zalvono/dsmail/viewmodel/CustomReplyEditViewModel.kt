/*
 * Holds the edit-screen state for one custom auto-reply, used both to create a new entry and to
 * edit an existing one. initUIState must run first: it fills the form and stores a snapshot in
 * originCustomAutoReply, and the Done button, the leave check, the duplicate-sender check and the
 * update request all compare against that snapshot. User actions arrive through dispatch and
 * change a single StateFlow. Results go back to the UI as events appended to a list, and the UI
 * removes each one with eventConsumed. Repository calls run in viewModelScope, with isLoading
 * raised while they are in flight.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.repository.ForwardReplyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomReplyEditViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context
        get() = getApplication<Application>()

    private val _uiState = MutableStateFlow(CustomReplyEditUIState.DEFAULT)

    val uiState: StateFlow<CustomReplyEditUIState> = _uiState.asStateFlow()

    /**
     * Before initUIState runs, this is a copy of the default state's reply; initUIState replaces
     * it with the reply actually being edited.
     */
    private var originCustomAutoReply: CustomAutoReply = _uiState.value.customAutoReply.copy()

    fun initUIState(customAutoReply: CustomAutoReply?) {
        val isCreateMode = customAutoReply == null
        // A null argument means create mode, which starts from an empty sender and localized
        // default subject and message.
        val realCustomAutoReply = customAutoReply ?: CustomAutoReply(
            sender = "",
            subject = context.getString(R.string.auto_reply_subject_default),
            message = context.getString(R.string.auto_reply_message_default),
        )
        updateUiState {
            it.copy(isCreateMode = isCreateMode, customAutoReply = realCustomAutoReply)
        }
        // The snapshot equals the form's starting value, so the check that follows always starts
        // with Done disabled until the user changes something; it must run after this assignment.
        originCustomAutoReply = realCustomAutoReply.copy()
        checkDoneButtonEnabled()
    }

    fun dispatch(intent: CustomReplyEditUIIntent) {
        when (intent) {
            is CustomReplyEditUIIntent.OnSenderChanged -> updateSender(intent.sender)
            is CustomReplyEditUIIntent.OnSubjectChanged -> updateSubject(intent.subject)
            is CustomReplyEditUIIntent.OnMessageChanged -> updateMessage(intent.message)
            is CustomReplyEditUIIntent.RequestItemUpdate -> requestItemUpdate(intent.existedSenderList)
            is CustomReplyEditUIIntent.RequestItemCreate -> requestItemCreate(intent.existedSenderList)
            // UpdateItem and CreateItem go straight to the network, skipping the duplicate-sender
            // check that the Request variants perform first.
            CustomReplyEditUIIntent.CheckBeforeLeave -> checkBeforeLeave()
            CustomReplyEditUIIntent.RequestItemDelete -> requestItemDelete()
            CustomReplyEditUIIntent.UpdateItem -> updateItem()
            CustomReplyEditUIIntent.CreateItem -> createItem()
        }
    }

    fun eventConsumed(id: Long) {
        // the event of ui is consumed, remove it from the event list
        updateUiState {
            // Drops every event carrying this id; an unknown id leaves the list unchanged.
            it.copy(uiStateEventList = it.uiStateEventList.filter { event -> event.id != id })
        }
    }

    private fun checkBeforeLeave() {
        // CustomAutoReply is compared field by field, so a field edited and then typed back to its
        // original text counts as unchanged.
        if (_uiState.value.customAutoReply != originCustomAutoReply) {
            emitEventToUI(CustomReplyEditUIStateEvent.ShowDiscardChangesDialog)
        } else {
            emitEventToUI(CustomReplyEditUIStateEvent.LeavePage)
        }
    }

    private fun requestItemDelete() {
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }
            // delete customAutoReply
            val sender = originCustomAutoReply.sender
            // Deletes by the snapshot's sender, so a sender edited in the form does not change
            // which entry is removed. A failure with a message shows it directly; one without a
            // message is passed to the exception interpreter.
            ForwardReplyRepository.deleteRemoteCustomAutoReply(sender).onFailure {
                it.message?.let { errMsg ->
                    handleRequestFail(errMsg)
                } ?: handleRequestException(it)
                return@launch
            }

            // refresh customAutoReplyList & leave the page
            val event =
                CustomReplyEditUIStateEvent.LeaveAndRefreshCustomReplyList
            emitEventToUI(event)
        }
    }

    private fun handleRequestFail(errMsg: String) {
        val event = CustomReplyEditUIStateEvent.ShowRequestFailDialog(errMsg)
        // Clears loading and queues the dialog in one update, so the UI sees both changes
        // together.
        updateUiState { prevState ->
            prevState.copy(isLoading = false, uiStateEventList = prevState.uiStateEventList + event)
        }
    }

    private fun updateSender(sender: String) {
        updateCustomAutoReply { it.copy(sender = sender) }
    }

    private fun updateSubject(subject: String) {
        updateCustomAutoReply { it.copy(subject = subject) }
    }

    private fun updateMessage(message: String) {
        updateCustomAutoReply { it.copy(message = message) }
    }

    private fun updateCustomAutoReply(transform: (CustomAutoReply) -> CustomAutoReply) {
        updateUiState { it.copy(customAutoReply = transform(it.customAutoReply)) }
        checkDoneButtonEnabled()
    }

    private fun checkDoneButtonEnabled() {
        updateUiState {
            // For example, changing the subject enables Done if the content is complete, and
            // restoring the original subject disables it again.
            it.copy(isDoneButtonEnabled = it.customAutoReply.hasCompleteContent && it.customAutoReply != originCustomAutoReply)
        }
    }

    /** update customAutoReply */
    private fun requestItemUpdate(existedSenderList: List<String>) {
        validateItem(
            existedSenderList = existedSenderList,
            onDuplicated = { sender ->
                CustomReplyEditUIStateEvent.ShowSenderDuplicatedDialogForUpdate(
                    sender
                )
            },
            onValid = { updateItem() },
        )
    }

    /** create customAutoReply */
    private fun requestItemCreate(existedSenderList: List<String>) {
        validateItem(
            existedSenderList = existedSenderList,
            onDuplicated = { sender ->
                CustomReplyEditUIStateEvent.ShowSenderDuplicatedDialogForCreate(
                    sender
                )
            },
            onValid = { createItem() },
        )
    }

    private fun validateItem(
        existedSenderList: List<String>,
        onDuplicated: (sender: String) -> CustomReplyEditUIStateEvent,
        onValid: () -> Unit,
    ) {
        val sender = _uiState.value.customAutoReply.sender
        // On a duplicate, only the dialog event is queued and no request is made.
        if (isSenderDuplicated(sender, existedSenderList)) {
            val event = onDuplicated(sender)
            emitEventToUI(event)
            return
        }
        onValid()
        return
    }

    private fun isSenderDuplicated(
        currentSender: String,
        existedSenderList: List<String>,
    ) = currentSender != originCustomAutoReply.sender && existedSenderList.contains(currentSender)

    private fun updateItem() {
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }

            // set(update) customAutoReply
            val originalSender = originCustomAutoReply.sender
            // The request carries the edited fields together with the sender the entry had when it
            // was loaded.
            val customAutoReply = _uiState.value.customAutoReply.copy(orgSender = originalSender)
            val isSuccess = ForwardReplyRepository.setRemoteCustomAutoReply(customAutoReply).onFailure { 
                handleRequestException(it)
            }.isSuccess
            // On failure, handleRequestException has already cleared isLoading and queued any
            // dialog.
            if (!isSuccess) return@launch

            // refresh customAutoReplyList & leave the page
            updateUiState { it.copy(isLoading = false) }
            val event =
                CustomReplyEditUIStateEvent.LeaveAndRefreshCustomReplyList
            emitEventToUI(event)
        }
    }

    /**
     * Only Exception instances produce an interpreted error dialog; a null or non-Exception
     * Throwable just clears loading with no message.
     */
    private fun handleRequestException(it: Throwable?) {
        (it as? Exception)?.let { e ->
            val interpreter = MailPlusExceptionInterpreter(context)
            val errMsg = interpreter.interpreteException(e)
            handleRequestFail(errMsg)
        }
        updateUiState { it.copy(isLoading = false) }
    }


    private fun createItem() {
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }

            // create customAutoReply
            val customAutoReply = _uiState.value.customAutoReply
            val isSuccess =
                ForwardReplyRepository.createRemoteCustomAutoReply(customAutoReply).onFailure {
                    handleRequestException(it)
                }.isSuccess
            if (!isSuccess) return@launch

            // refresh customAutoReplyList & leave the page
            updateUiState { it.copy(isLoading = false) }
            val event =
                CustomReplyEditUIStateEvent.LeaveAndRefreshCustomReplyList
            emitEventToUI(event)
        }
    }

    private fun emitEventToUI(event: CustomReplyEditUIStateEvent) {
        updateUiState {
            // Events pile up until consumed, so several can be pending at the same time.
            it.copy(uiStateEventList = it.uiStateEventList + event)
        }
    }

    /**
     * MutableStateFlow.update retries the transform if another update lands in between, so
     * transforms must be free of side effects.
     */
    private fun updateUiState(transform: (CustomReplyEditUIState) -> CustomReplyEditUIState) =
        _uiState.update { prevState -> transform(prevState) }
}
