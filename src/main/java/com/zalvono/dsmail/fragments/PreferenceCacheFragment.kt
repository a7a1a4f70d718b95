package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.text.format.Formatter
import androidx.preference.Preference
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.StatusManager
import io.reactivex.disposables.Disposable

/**
 * Cache settings: the size limit ("set_cache_limit", read by the cache dir helper) and an item that
 * shows the current cache size and clears the cache when tapped.
 */
class PreferenceCacheFragment : BasePreferenceFragment() {

    private var mDisposableCacheSize: Disposable? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cache)
        setupClearCache()
    }

    private fun setupClearCache() {
        val pref = findPreference<Preference>(PREF_KEY__CLEAR_CACHE) ?: return
        val cacheManager = StatusManager.getCacheManagerInstance()

        updateCacheSize(pref, cacheManager.size)
        // Size changes arrive on the UI thread, also after the clear below has finished.
        mDisposableCacheSize?.dispose()
        mDisposableCacheSize = cacheManager.observableCacheSizeChanged.subscribe { size ->
            updateCacheSize(pref, size)
        }
        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            cacheManager.clearCache()
            true
        }
    }

    private fun updateCacheSize(pref: Preference, size: Long) {
        val context = context ?: return
        pref.summary = Formatter.formatFileSize(context, size)
    }

    override fun onDestroy() {
        mDisposableCacheSize?.dispose()
        mDisposableCacheSize = null
        super.onDestroy()
    }

    override fun getTitleResId(): Int {
        return R.string.pref_title_cache
    }

    companion object {
        private const val PREF_KEY__CLEAR_CACHE = "clear_cache"
    }
}
