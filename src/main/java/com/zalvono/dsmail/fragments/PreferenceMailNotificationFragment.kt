package com.zalvono.dsmail.fragments

import android.os.Bundle

import com.zalvono.dsmail.R

class PreferenceMailNotificationFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every entry comes from the XML alone. No summary or listener is set in code.
        // Stored in the file that NotificationPreferenceHelper reads.
        preferenceManager.sharedPreferencesName = "notification"
        addPreferencesFromResource(R.xml.pref_mail_notifications)
    }

    override fun getTitleResId(): Int {
        return R.string.notification_methods
    }
}
