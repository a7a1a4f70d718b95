/*
 * Shows the PGP settings screen and hands its entries to a PgpPreferenceHelper. The helper is
 * initialised with the context from generateNewProxy, started with setupRefreshing, and released
 * in onDestroy.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.preference.PgpPreferenceHelper

class PreferencePgpFragment : BasePreferenceFragment() {
    private lateinit var mPgpPreferenceHelper: PgpPreferenceHelper

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = generateNewProxy()
        addPreferencesFromResource(R.xml.pref_pgp)

        // Setup pgp preferences
        mPgpPreferenceHelper = PgpPreferenceHelper().apply {
            init(context)
        }
        mPgpPreferenceHelper.setupRefreshing()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onCreatePreferences having already assigned the lateinit helper.
        mPgpPreferenceHelper.release()
    }

    override fun getTitleResId(): Int {
        return R.string.open_pgp
    }
}
