package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces

import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData

/**
 * Told about a switch that reuses the stored connection (cookies) of an account instead of logging
 * in again.
 */
interface MultipleLoginHandler {
    fun validateQueryAllWithConnection(loginData: LoginData)

    fun onLoginSuccessWithConnection(authVo: AuthVo, loginData: LoginData)
}
