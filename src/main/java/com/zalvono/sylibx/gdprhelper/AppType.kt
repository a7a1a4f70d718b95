package com.zalvono.sylibx.gdprhelper

import androidx.annotation.StringRes

/**
 * Which agreement the app asks for: the China variant shows the China terms and, when
 * [isToShowEula], the EULA link; [udcProviderRes] names who receives the usage data.
 */
class AppType private constructor(
        val isChina: Boolean,
        val isToShowEula: Boolean,
        @StringRes val udcProviderRes: Int
) {
    companion object {
        @JvmStatic
        fun forChina(isToShowEula: Boolean, @StringRes udcProviderRes: Int): AppType =
                AppType(true, isToShowEula, udcProviderRes)
    }
}
