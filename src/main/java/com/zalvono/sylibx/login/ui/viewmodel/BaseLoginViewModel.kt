package com.zalvono.sylibx.login.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.sylibx.login.model.LoginData

/**
 * State of a login screen: what the user typed in, whether a login is running, and the events the
 * screen has to show (failure, web login). Subclasses run the login itself.
 */
abstract class BaseLoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * True from the start of a login until it succeeded, failed or was cancelled.
     */
    val isProcessing = ObservableField(false)

    /**
     * The form's data; the screen writes the typed-in values here before starting a login.
     */
    val loginData = LoginData(isHttps = true)

    private val _uiEvent = MutableLiveData<UiEvent?>()
    val uiEvent: LiveData<UiEvent?> = _uiEvent

    /**
     * Takes the typed-in connection; the address may carry a port (host[:port]).
     */
    fun setLoginInput(userInputAddress: String, account: String, password: String, isHttps: Boolean) {
        loginData.userInputAddress = userInputAddress.trim()
        loginData.account = account.trim()
        loginData.password = password
        loginData.isHttps = isHttps
        loginData.baseUrl = null
        loginData.otpCode = null
    }

    /**
     * Logs in with the form's data.
     */
    abstract fun startLogin()

    /**
     * Without a web login this goes straight to the password login.
     */
    open fun startCheckSupportWebLogin() {
        startLogin()
    }

    protected fun postUiEvent(event: UiEvent) {
        _uiEvent.value = event
    }

    /**
     * The screen calls this once it has handled an event, so it is not shown again.
     */
    fun consumeUiEvent() {
        _uiEvent.value = null
    }

    sealed class UiEvent {
        class LoginFail(val exception: Exception, val loginData: LoginData?) : UiEvent()
        class LaunchWebLogin(val uri: Uri) : UiEvent()
    }
}
