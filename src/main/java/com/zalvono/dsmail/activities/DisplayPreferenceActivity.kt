/*
 * Hosts a single settings screen chosen by a string extra. On a fresh start it reads the extra,
 * maps it to the matching preference fragment, and places that fragment over the whole content
 * view.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalvono.dsmail.fragments.PreferenceCacheFragment
import com.zalvono.dsmail.fragments.PreferenceCalendarNotificationFragment
import com.zalvono.dsmail.fragments.PreferenceComposeFragment
import com.zalvono.dsmail.fragments.PreferenceEmailViewerFragment
import com.zalvono.dsmail.fragments.PreferenceMailNotificationFragment
import com.zalvono.dsmail.fragments.PreferenceMailboxCustomizationFragment
import com.zalvono.dsmail.fragments.PreferenceOpenUrlDestinationFragment
import com.zalvono.dsmail.fragments.PreferencePgpFragment

class DisplayPreferenceActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the earlier fragment from saved state, so a
        // new one is built only on the first start.
        if (null == savedInstanceState) {
            displayFragment()
        }
    }

    private fun displayFragment() {
        val fragmentType = intent.getStringExtra(EXTRA_FRAGMENT_TYPE)
        var fragment: Fragment

        // For example, an extra of "pgp" selects PreferencePgpFragment and "cache_management"
        // selects PreferenceCacheFragment. A missing or unknown value yields a plain Fragment, so
        // the screen stays blank instead of failing.
        fragment =
            when (fragmentType) {
                EXTRA_FRAGMENT_TYPE__MAIL_NOTIFICATIONS -> PreferenceMailNotificationFragment()
                EXTRA_FRAGMENT_TYPE__PGP -> PreferencePgpFragment()
                EXTRA_FRAGMENT_TYPE__EMAIL_VIEWER -> PreferenceEmailViewerFragment()
                EXTRA_FRAGMENT_TYPE__OPEN_URL_DESTINATION -> PreferenceOpenUrlDestinationFragment()
                EXTRA_FRAGMENT_TYPE__CALENDAR_NOTIFICATIONS ->
                    PreferenceCalendarNotificationFragment()

                EXTRA_FRAGMENT_TYPE__CACHE -> PreferenceCacheFragment()
                EXTRA_FRAGMENT_TYPE__MAILBOX_CUSTOMIZATION -> PreferenceMailboxCustomizationFragment()
                EXTRA_FRAGMENT_TYPE__COMPOSE_AND_REPLY -> PreferenceComposeFragment()
                else -> Fragment()
            }

        // Replacing into the android.R.id.content container swaps out any fragment already there.
        // The "PrefsFragment" tag lets the fragment be looked up later with findFragmentByTag.
        supportFragmentManager
            .beginTransaction()
            .replace(android.R.id.content, fragment, "PrefsFragment")
            .commit()
    }

    companion object {
        /**
         * The key and its values are private, so an intent that opens one of these screens must
         * carry the same literal strings.
         */
        private const val EXTRA_FRAGMENT_TYPE = "fragment_type"
        private const val EXTRA_FRAGMENT_TYPE__MAIL_NOTIFICATIONS = "mail_notifications"
        private const val EXTRA_FRAGMENT_TYPE__PGP = "pgp"
        private const val EXTRA_FRAGMENT_TYPE__EMAIL_VIEWER = "email_viewer"
        private const val EXTRA_FRAGMENT_TYPE__OPEN_URL_DESTINATION = "open_url_destination"
        private const val EXTRA_FRAGMENT_TYPE__CALENDAR_NOTIFICATIONS = "calendar_notifications"
        private const val EXTRA_FRAGMENT_TYPE__CACHE = "cache_management"
        private const val EXTRA_FRAGMENT_TYPE__MAILBOX_CUSTOMIZATION = "mailbox_customization"
        private const val EXTRA_FRAGMENT_TYPE__COMPOSE_AND_REPLY = "compose_and_reply"
    }
}
