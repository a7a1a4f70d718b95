package com.zalvono.dsmail.model.preference

import androidx.preference.PreferenceScreen

/**
 * Base of the helpers that set up a group of preferences on a settings screen. The screen is
 * reached through the proxy given to init, which must run before any other member is used;
 * release is called when the screen goes away.
 */
abstract class AbsPreferenceHelper {

    protected lateinit var proxy: PreferenceComponentProxy
        private set

    protected val preferenceScreen: PreferenceScreen
        get() = proxy.preferenceScreen

    open fun init(proxy: PreferenceComponentProxy) {
        this.proxy = proxy
    }

    open fun release() {
    }
}
