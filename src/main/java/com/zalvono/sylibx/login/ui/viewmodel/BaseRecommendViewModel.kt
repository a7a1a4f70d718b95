package com.zalvono.sylibx.login.ui.viewmodel

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager

/**
 * The connection the login portal recommends: the latest history record, shown as account,
 * address and http line. hasLoginData decides whether the portal shows it or the plain login
 * button.
 */
open class BaseRecommendViewModel(application: Application) : AndroidViewModel(application) {

    val hasLoginData = ObservableField(false)
    val account = ObservableField<String>()
    val address = ObservableField<String>()
    val http = ObservableField<String>()

    /**
     * The recommended connection, or null when the history is empty.
     */
    var loginData: LoginData? = null
        private set

    /**
     * Reads the recommended record again, for example when the portal comes back to the front.
     */
    fun refresh() {
        val record = ShareHistoryManager.getInstance(getApplication()).recommendHistory
        val data = record?.toLoginData()
        loginData = data
        account.set(data?.account)
        address.set(data?.userInputAddress)
        http.set(if (data == null) null else if (data.isHttps) HTTPS else HTTP)
        hasLoginData.set(data != null)
    }

    private companion object {
        const val HTTPS = "HTTPS"
        const val HTTP = "HTTP"
    }
}
