/*
 * A full dialog with a toolbar whose back icon dismisses it, hosting a nested preference fragment
 * in its container. SettingFragment loads the analytics preference screen, shows the stored
 * share-analytics state on the switch and passes each change to GDPRUtil.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.preference.ShareAnalyticUtils
import com.zalvono.dsmail.util.GDPRUtil

/**
 * Settings screen for sharing usage data: one switch, stored through GDPRUtil so that analytics
 * and crash reporting follow the choice.
 */
class ShareAnalyticFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No-title style, since the layout's own toolbar shows the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gdpr_prefs_activity_layout, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.lib_gdpr_udc_page_title)
            setNavigationIcon(R.drawable.bt_back)
            setNavigationOnClickListener { dismiss() }
        }
        // Only on first creation; after recreation the child fragment manager restores it.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.container, SettingFragment())
                .commit()
        }
        return view
    }

    class SettingFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.gdpr_prefs_analytics_setting)
            // If the XML has no preference with this key, the screen is shown without reading any
            // state and without a change listener.
            val pref = findPreference<TwoStatePreference>(PREF_KEY__UDC_ENABLED) ?: return
            // The initial state is read through ShareAnalyticUtils, while changes are written
            // through GDPRUtil.
            pref.isChecked = ShareAnalyticUtils.isEnableShareAnalytics(requireContext())
            pref.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference, newValue: Any? ->
                    val context = context
                    if (context != null && newValue is Boolean) {
                        GDPRUtil.setEnableShareAnalytics(context, newValue)
                    }
                    // Returning true lets the preference store the new value and flip the switch.
                    // This happens even when the context was gone or the value was not a Boolean,
                    // in which case GDPRUtil was not called.
                    true
                }
        }
    }

    companion object {
        private const val PREF_KEY__UDC_ENABLED = "gdpr_udc_enabled"

        @JvmStatic
        fun newInstance(): ShareAnalyticFragment = ShareAnalyticFragment()
    }
}
