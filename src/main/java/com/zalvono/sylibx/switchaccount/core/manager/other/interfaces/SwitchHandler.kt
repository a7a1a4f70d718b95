package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces

import com.zalvono.sylibx.login.model.LoginData

/**
 * Hooks around a switch from the signed-in account to another one.
 */
interface SwitchHandler {
    /**
     * Runs before the current account is left; the switch goes on when functionCallBack is called.
     */
    fun onBeforeSwitchAccount(functionCallBack: () -> Unit)

    fun onSwitchAccountFinish(loginData: LoginData)

    fun disableNavigateAnimation(): Boolean
}
