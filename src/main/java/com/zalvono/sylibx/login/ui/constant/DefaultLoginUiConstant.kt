/*
 * Default colors: a white screen background, with the library's primary color on the toolbar and
 * on every tinted control. Each getter returns a color resource ID, not a resolved color value.
 */
package com.zalvono.sylibx.login.ui.constant

import com.zalvono.sylibx.login.ui.R

/**
 * Resource IDs for the default login form, in the library's own colors.
 */
class DefaultLoginUiConstant : ILoginUiConstant {
    override val loginBackgroundColor: Int
        get() = R.color.white
    override val toolbarBackgroundColor: Int
        get() = R.color.colorPrimary
    override val httpsSwitchButtonThumbColor: Int
        get() = R.color.colorPrimary
    override val guestSwitchButtonThumbColor: Int
        get() = R.color.colorPrimary
    override val loginButtonBackgroundColor: Int
        get() = R.color.colorPrimary
    override val progressBarTintColor: Int
        get() = R.color.colorPrimary
}
