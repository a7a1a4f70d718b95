package com.zalvono.sylibx.applog.ui.util

import androidx.preference.Preference

/**
 * Counts taps on a preference: each tap reports how many taps remain of [count]
 * ([onEasterEggTriggered] gets 0 on the last one).
 */
class EasterEggHandler(
        private val count: Int,
        private val onEasterEggTriggered: (Int) -> Unit
) {
    private var remainCount = count
    private var preference: Preference? = null
    private val clickListener = Preference.OnPreferenceClickListener {
        if (remainCount > 0) {
            remainCount--
            onEasterEggTriggered(remainCount)
        }
        // Not consumed, so the preference still does what it does on a tap.
        false
    }

    fun bind(preference: Preference) {
        unbind()
        remainCount = count
        this.preference = preference
        preference.onPreferenceClickListener = clickListener
    }

    fun unbind() {
        preference?.let {
            if (it.onPreferenceClickListener === clickListener) {
                it.onPreferenceClickListener = null
            }
        }
        preference = null
    }
}
