/*
 * Applies the colours and shapes held in a UI-constant object to the login screens' windows and
 * view bindings. Each public attach overload pairs one kind of constant with one binding. The
 * window overloads first set the system bar look from the night mode and then colour the views.
 * The fragment overload only colours views. Nothing is stored between calls; every private step
 * branches on the constant's runtime type with when.
 */
package com.zalvono.sylibx.login.ui.util

import android.content.Context
import android.content.res.Configuration
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowInsetsControllerCompat
import com.zalvono.sylibx.login.ui.R
import com.zalvono.sylibx.login.ui.constant.DefaultLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.DefaultLoginUiConstant
import com.zalvono.sylibx.login.ui.constant.EosLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.EosLoginUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.constant.IUiConstant
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginBinding
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalBinding
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalEosBinding
import com.zalvono.sylibx.login.ui.databinding.FragmentLoginAddressBinding
import com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBinding
import com.zalvono.sylibx.login.ui.ext.getColorByRes
import com.zalvono.sylibx.login.ui.ext.getDimensionOrZero
import com.zalvono.sylibx.login.ui.ext.setBackgroundTintByRes
import com.zalvono.sylibx.login.ui.ext.setIndeterminateTintByRes
import com.zalvono.sylibx.login.ui.ext.setSwitchTint
import com.zalvono.sylibx.login.ui.ext.setTextColorByRes
import com.zalvono.sylibx.login.ui.ext.systemBarsToDark
import com.zalvono.sylibx.login.ui.ext.systemBarsToLight

object UiConstantHelper {
    fun attach(uiConstant: ILoginUiConstant, binding: ActivityLoginBinding, window: Window) {
        // The ILoginUiConstant is passed where IUiConstant is expected, so the window path sees
        // its concrete type, such as EosLoginUiConstant or DefaultLoginUiConstant.
        setByUiConstant(window, uiConstant)
        setByUiConstant(binding, uiConstant)
    }

    fun attach(uiConstant: EosLoginPortalUiConstant, binding: ActivityLoginPortalEosBinding, window: Window) {
        setByUiConstant(window, uiConstant)
        setByUiConstant(binding, uiConstant)
    }

    fun attach(uiConstant: DefaultLoginPortalUiConstant, binding: ActivityLoginPortalBinding, window: Window) {
        setByUiConstant(window, uiConstant)
        setByUiConstant(binding, uiConstant)
    }

    fun attach(uiConstant: ILoginUiConstant, binding: FragmentLoginAddressBinding) {
        setByUiConstant(binding, uiConstant)
    }

    private fun setByUiConstant(window: Window, uiConstant: IUiConstant) {
        window.run {
            val controller = WindowInsetsControllerCompat(this, decorView)

            // The night check only chooses which bar helper runs. The colour branch below runs in
            // both modes.
            if (isNightModeActive(context)) {
                setDarkModeByUiConstant(controller, uiConstant)
            } else {
                setLightModeByUiConstant(controller, uiConstant)
            }

            // Only the two Eos constant types change the bar colours. The Default types keep the
            // window's existing colours.
            when (uiConstant) {
                is EosLoginUiConstant,
                is EosLoginPortalUiConstant -> {
                    // Both the status bar and the navigation bar get the same single colour, so
                    // they match the Eos screen's main background.
                    val mainBackgroundColor = context.getColorByRes(R.color.LC15)
                    statusBarColor = mainBackgroundColor
                    navigationBarColor = mainBackgroundColor
                }
                is DefaultLoginUiConstant -> { /* do nothing */ }
                is DefaultLoginPortalUiConstant -> { /* do nothing */ }
            }
        }
    }

    /**
     * In dark mode, every listed constant type gets the dark system bar treatment, with no
     * exceptions.
     */
    private fun setDarkModeByUiConstant(controller: WindowInsetsControllerCompat, uiConstant: IUiConstant) {
        when (uiConstant) {
            is EosLoginUiConstant,
            is DefaultLoginUiConstant,
            is EosLoginPortalUiConstant,
            is DefaultLoginPortalUiConstant -> {
                // change system bars to dark color
                controller.systemBarsToDark()
            }
        }
    }

    /**
     * Only DefaultLoginPortalUiConstant ends up with the same bar setting in both modes. The other
     * three types flip between light and dark.
     */
    private fun setLightModeByUiConstant(controller: WindowInsetsControllerCompat, uiConstant: IUiConstant) {
        when (uiConstant) {
            is EosLoginUiConstant,
            is DefaultLoginUiConstant,
            is EosLoginPortalUiConstant -> {
                // change system bars to light color
                controller.systemBarsToLight()
            }
            is DefaultLoginPortalUiConstant -> {
                // DefaultLoginPortalUiConstant keeps dark system bars in light mode
                controller.systemBarsToDark()
            }
        }
    }

    /**
     * Only the background tints of the root and the toolbar change here. The rest of the plain
     * login activity is styled by the fragment overload.
     */
    private fun setByUiConstant(binding: ActivityLoginBinding, uiConstant: ILoginUiConstant) {
        binding.root.setBackgroundTintByRes(uiConstant.loginBackgroundColor)
        binding.toolbar.setBackgroundTintByRes(uiConstant.toolbarBackgroundColor)
    }

    /**
     * The default portal screen only styles its embedded loginFields view, through the shared
     * ILoginPortalUiConstant properties.
     */
    private fun setByUiConstant(binding: ActivityLoginPortalBinding, uiConstant: DefaultLoginPortalUiConstant) {
        setLoginFieldsRelatedByUiConstant(binding.loginFields, uiConstant, binding.root.context)
    }

    /**
     * The Eos portal tints its own login button and then reuses the same loginFields styling as
     * the default portal.
     */
    private fun setByUiConstant(binding: ActivityLoginPortalEosBinding, uiConstant: EosLoginPortalUiConstant) {
        binding.loginButton.setBackgroundTintByRes(uiConstant.loginButtonBackgroundColor)
        setLoginFieldsRelatedByUiConstant(binding.loginFields, uiConstant, binding.root.context)
    }

    /**
     * Both portal variants go through this method, so any change here affects both screens.
     */
    private fun setLoginFieldsRelatedByUiConstant(binding: ViewLoginRecommendBinding, uiConstant: ILoginPortalUiConstant, context: Context) {
        binding.root.run {
            setBackgroundResource(uiConstant.recommendButtonBackground)
            // The elevation is read from a dimension resource id in the constant through
            // getDimensionOrZero, rather than from a raw number.
            elevation = context.getDimensionOrZero(uiConstant.recommendButtonElevation)
        }
        binding.account.setTextColorByRes(uiConstant.recommendAccountTextColor)
        binding.address.setTextColorByRes(uiConstant.recommendAddressTextColor)
        binding.http.setTextColorByRes(uiConstant.recommendHttpTextColor)
    }

    private fun setByUiConstant(binding: FragmentLoginAddressBinding, uiConstant: ILoginUiConstant) {
        setSwitchByUiConstant(binding, uiConstant)
        setLoginButtonByUiConstant(binding, uiConstant)
        setProgressBarByUiConstant(binding, uiConstant)
    }

    private fun setSwitchByUiConstant(binding: FragmentLoginAddressBinding, uiConstant: ILoginUiConstant) {
        // The tint is posted to each switch's message queue, so it is applied on the UI thread
        // after attach returns, not during the call itself.
        binding.httpsSwitch.post {
            binding.httpsSwitch.setSwitchTint(uiConstant.httpsSwitchButtonThumbColor)
        }
        binding.guestSwitch.post {
            binding.guestSwitch.setSwitchTint(uiConstant.guestSwitchButtonThumbColor)
        }
    }

    private fun setLoginButtonByUiConstant(binding: FragmentLoginAddressBinding, uiConstant: ILoginUiConstant) {
        binding.next.setBackgroundTintByRes(uiConstant.loginButtonBackgroundColor)
    }

    private fun setProgressBarByUiConstant(binding: FragmentLoginAddressBinding, uiConstant: ILoginUiConstant) {
        binding.progressBar.setIndeterminateTintByRes(uiConstant.progressBarTintColor)
    }

    /**
     * An explicit app-wide AppCompatDelegate mode decides first. Any other mode, such as following
     * the system, falls back to the night bits of the current configuration. For example, with
     * MODE_NIGHT_FOLLOW_SYSTEM and uiMode masked to UI_MODE_NIGHT_YES, the result is true.
     */
    private fun isNightModeActive(context: Context): Boolean {
        return when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> true
            AppCompatDelegate.MODE_NIGHT_NO -> false
            else ->
                context.resources.configuration.uiMode.and(
                    Configuration.UI_MODE_NIGHT_MASK
                ) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
