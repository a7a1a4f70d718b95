/*
 * Shows the compose and reply settings and refreshes the summaries of the signature, auto-reply
 * and PGP entries on every resume. This way, values changed while the screen was out of view
 * appear when it returns. Each update does nothing if its entry key is not in the XML.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle

import androidx.preference.Preference

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.dsmail.repository.ForwardReplyRepository

class PreferenceComposeFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_compose_and_reply)
    }

    override fun onResume() {
        super.onResume()
        updateSignatureManagement()
        updateAutoReplyManagement()
        updatePgp()
    }

    private fun updateSignatureManagement() {
        val pref = findPreference<Preference>("signature_management") ?: return
        // The summary is the string resource tied to the current signature type.
        pref.setSummary(SignatureUtils.querySignatureType().stringResId)
    }

    private fun updateAutoReplyManagement() {
        val pref = findPreference<Preference>("auto_reply_management") ?: return
        val forwardReply: ForwardReply = ForwardReplyRepository.getLocalForwardReply()
        val context = pref.context
        pref.summary = forwardReply.toPreferenceSummaryString(context)
    }

    private fun updatePgp() {
        val pref = findPreference<Preference>("pgp") ?: return
        // The PGP entry is visible only when the account's server enables PGP, and its summary
        // then shows whether PGP is turned on locally.
        if (StatusManager.getAccountManagerInstance().isServerEnablePgp) {
            val pgpResId = if (PreferenceUtilities.getEnablePgp()) {
                R.string.str_on
            } else {
                R.string.str_off
            }
            pref.isVisible = true
            pref.setSummary(pgpResId)
        } else {
            pref.isVisible = false
        }
    }

    override fun getTitleResId(): Int {
        return R.string.compose_and_reply
    }
}
