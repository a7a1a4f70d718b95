package com.zalvono.sylibx.login.ui.constant

import androidx.annotation.ColorRes

/**
 * Colors the login form screen (activity_login with fragment_login_address) is styled from; each
 * layout variant has its own implementation.
 */
interface ILoginUiConstant : IUiConstant {

    @get:ColorRes
    val loginBackgroundColor: Int

    @get:ColorRes
    val toolbarBackgroundColor: Int

    @get:ColorRes
    val httpsSwitchButtonThumbColor: Int

    @get:ColorRes
    val guestSwitchButtonThumbColor: Int

    @get:ColorRes
    val loginButtonBackgroundColor: Int

    @get:ColorRes
    val progressBarTintColor: Int
}
