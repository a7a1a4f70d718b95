package com.zalvono.dsmail.model.preference

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceScreen

// allow to get the components of fragment or activity to setup UI or do something
interface PreferenceComponentProxy {
    /**
     * Callers must handle a null context, activity and resources; only preferenceScreen is
     * non-null.
     */
    val context: Context?
    val activity: FragmentActivity?
    val resources: Resources?
    val preferenceScreen: PreferenceScreen
}
