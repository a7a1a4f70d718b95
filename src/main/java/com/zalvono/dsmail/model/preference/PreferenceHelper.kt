/*
 * Fills in the general settings entries. Each setup method finds its entry by key on the proxy's
 * screen and returns quietly when the entry is missing or has the wrong type. It then removes the
 * entry, sets its summary, or attaches a listener. init subscribes to cache-size changes so the
 * cache summary refreshes itself. release disposes that subscription and nulls it, so a second
 * call does nothing. List entries share a listener that copies the chosen entry's label into the
 * summary.
 */
package com.zalvono.dsmail.model.preference

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.GDPRUtil
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.StringUtil
import com.zalvono.dsmail.util.ThemeUtil
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import io.reactivex.disposables.Disposable

class PreferenceHelper : AbsPreferenceHelper() {

    companion object {
        /**
         * findIndexOfValue gives -1 for a value that is null or not listed, and that falls back to
         * index 0. For example, an unknown value shows entries[0] as the summary.
         */
        fun setupDefaultMessage(preference: ListPreference, value: String?) {
            val entries = preference.entries
            var index = preference.findIndexOfValue(value)
            if (index < 0 || index >= entries.size) {
                index = 0
            }
            preference.summary = entries[index]
        }
    }

    /**
     * Returning false rejects the change, so nothing is persisted when the entry is not a
     * ListPreference or the new value is not a String.
     */
    private val mOnPreferenceChangeListener: Preference.OnPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
        val listPreference = preference as? ListPreference
                ?: return@OnPreferenceChangeListener false
        val value = newValue as? String ?: return@OnPreferenceChangeListener false
        setupDefaultMessage(listPreference, value)
        true
    }

    private var mDisposableOnCacheSizeChanged: Disposable? = null

    override fun init(proxy: PreferenceComponentProxy) {
        super.init(proxy)
        StatusManager.getCacheManagerInstance()
                .observableCacheSizeChanged
                .subscribe {
                    setupCacheManagement()
                }
                .let {
                    mDisposableOnCacheSizeChanged = it
                }
    }

    override fun release() {
        super.release()
        mDisposableOnCacheSizeChanged?.dispose()
        mDisposableOnCacheSizeChanged = null
    }

    private fun findPreference(key: String): Preference? {
        return proxy.preferenceScreen.findPreference(key)
    }

    fun setupEula() {
        if (!GDPRUtil.isToShowEula) {
            findPreference("eula")?.apply {
                parent?.removePreference(this)
            }
        }
    }

    fun setupVersion() {
        val preference = findPreference("version")
                ?: return
        // A provider of GETUI or XIAOMI appends its tag, so a version string v becomes v(Getui).
        // Any other provider leaves v unchanged.
        var version = StatusManager.getInstance().packageVersionWithBuild
        when {
            ServiceProviderType.GETUI == PushUtil.getServiceProviderType() -> version += "(Getui)"
            ServiceProviderType.XIAOMI == PushUtil.getServiceProviderType() -> version += "(Xiaomi)"
        }
        preference.summary = version
    }

    fun setupDarkMode() {
        val listPreference = findPreference("dark_mode_setting")
                as? ListPreference ?: return

        // The theme is applied first, and the shared listener's result then decides whether the
        // new value is kept.
        listPreference.setOnPreferenceChangeListener { preference, newValue ->
            val value = newValue as? String
                    ?: return@setOnPreferenceChangeListener false

            ThemeUtil.setupDarkMode(value)

            mOnPreferenceChangeListener.onPreferenceChange(preference, newValue)
        }

        // Shows the stored value at setup, since the listener fires only on later changes.
        setupDefaultMessage(listPreference, listPreference.value)
    }

    fun setupOpenLink() {
        val preference = findPreference("open_url_destination") ?: return
        // The entry is removed when IntentActionHelper reports no open-URL receiver for that
        // package.
        if (!IntentActionHelper.isOpenUrlReceiverExist("com.zalvono.dsdrive")) {
            preference.parent?.removePreference(preference)
        }
    }

    fun setupCacheManagement() {
        val cacheManagement = findPreference("cache_management") as? PreferenceScreen
                ?: return

        // The byte count from the cache manager is formatted with kilobytes as the smallest unit.
        cacheManagement.summary = StatusManager.getCacheManagerInstance().size
                .let { StringUtil.byteToUnitStringStartFromKb(it) }
    }

    fun setupDefaultPrefetch() {
        val listPreference = findPreference("prefetch_email_content_type")
                as? ListPreference ?: return

        listPreference.onPreferenceChangeListener = mOnPreferenceChangeListener

        setupDefaultMessage(listPreference, listPreference.value)
    }

    fun updateShareAnalytics() {
        val preference = findPreference("share_analytics")
                as? PreferenceScreen ?: return

        preference.setSummary(
                if (ShareAnalyticUtils.isEnableShareAnalytics(proxy.context ?: return)) {
                    R.string.str_on
                } else {
                    R.string.str_off
                })
    }

}
