/*
 * Base class for preference screens. It pads the preference list for window insets and can wrap
 * the fragment as a PreferenceComponentProxy for code that works with its screen. onCreate calls
 * setupFragmentComponent after super.onCreate.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.zalvono.dsmail.model.preference.PreferenceComponentProxy
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.sylib.ui3.fragment.IfTitleFragment

abstract class BasePreferenceFragment : PreferenceFragmentCompat(), IfTitleFragment {

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragmentComponent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets list items scroll into the inset padding instead of being clipped at the list's
        // edge.
        listView.clipToPadding = false
        with(MailInsetsHelper) { listView.applyPreferenceWindowInsets() }
    }

    protected fun setupFragmentComponent() {

    }

    protected fun generateNewProxy(): PreferenceComponentProxy {
        // Every property is a getter that reads the fragment at the moment of access, so the proxy
        // always sees the current screen. Both context and activity return the host activity, and
        // both are null while the fragment is detached.
        return object : PreferenceComponentProxy {
            override val preferenceScreen: PreferenceScreen
                get() = this@BasePreferenceFragment.preferenceScreen

            override val resources: Resources
                get() = this@BasePreferenceFragment.resources

            override val context: Context?
                get() = this@BasePreferenceFragment.activity

            override val activity: FragmentActivity?
                get() = this@BasePreferenceFragment.activity
        }
    }
}
