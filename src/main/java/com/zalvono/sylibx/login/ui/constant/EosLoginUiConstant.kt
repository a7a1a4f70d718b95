package com.zalvono.sylibx.login.ui.constant

import androidx.annotation.ColorRes
import com.zalvono.sylibx.login.ui.R

/**
 * The app's accent color (a color resource) tints the switches, the login button and the progress
 * bar; the screen and toolbar use the Eos main background.
 */
class EosLoginUiConstant(@ColorRes private val accentColor: Int) : ILoginUiConstant {
    override val loginBackgroundColor: Int
        get() = R.color.LC15
    override val toolbarBackgroundColor: Int
        get() = R.color.LC15
    override val httpsSwitchButtonThumbColor: Int
        get() = accentColor
    override val guestSwitchButtonThumbColor: Int
        get() = accentColor
    override val loginButtonBackgroundColor: Int
        get() = accentColor
    override val progressBarTintColor: Int
        get() = accentColor
}
