/*
 * Wires the refresh-keys entry to a PGP list request. While the request runs, the entry's title
 * shows a refreshing message, and a toast reports success or failure. The finally callback
 * restores the title after either outcome.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.widget.Toast
import androidx.preference.Preference
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.request.SettingRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler

class PgpPreferenceHelper : AbsPreferenceHelper() {

    companion object {
        private const val PREF_REFRESH_KEYS = "refresh_keys"
    }

    fun setupRefreshing() {
        // Returns without wiring anything when the screen has no such entry.
        val preference = preferenceScreen.findPreference<Preference>(PREF_REFRESH_KEYS) ?: return
        preference.setOnPreferenceClickListener {
            SettingRequestHelper.requestToListPgp(object : SimpleWorkStatusHandler<Unit>() {
                // The context is read when each click builds the handler, not once at setup.
                val mContext: Context? = proxy.context
                override fun onPre() {
                    super.onPre()
                    preference.setTitle(R.string.pgp_refreshing_keys)
                }

                override fun onPostException(exception: Exception) {
                    super.onPostException(exception)
                    Toast.makeText(mContext, R.string.pgp_refresh_keys_fail, Toast.LENGTH_SHORT).show()
                }

                override fun onPostResult(result: Unit?) {
                    super.onPostResult(result)
                    Toast.makeText(mContext, R.string.pgp_refresh_keys_succeed, Toast.LENGTH_SHORT).show()
                }

                // Runs after both the result and the exception paths, so the title never stays in
                // its refreshing state.
                override fun onPostFinally() {
                    super.onPostFinally()
                    preference.setTitle(R.string.pgp_refresh_keys)
                }
            })
            // Returning true marks the click as handled.
            true
        }
    }
}
