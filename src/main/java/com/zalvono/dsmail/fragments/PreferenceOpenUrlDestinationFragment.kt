/*
 * Shows the open-URL destination settings and keeps the drive option visible only when
 * IntentActionHelper finds a receiver for the given package at the time the screen is created.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import androidx.preference.Preference
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.IntentActionHelper

class PreferenceOpenUrlDestinationFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_open_url_destination)
        setupEnableDrive()
    }

    private fun setupEnableDrive() {
        val pref = findPreference<Preference>("open_url_with_drive") ?: return

        val isDriveInstalled =
            IntentActionHelper.isOpenUrlReceiverExist("com.zalvono.dsdrive")
        pref.isVisible = isDriveInstalled
    }

    override fun getTitleResId(): Int {
        return R.string.open_url_destination
    }
}
