/*
 * Stores the user's three thread swipe actions (one left slot and two right slots) as enum
 * constant names in a private preferences file named "swipe", and reads them back as
 * ThreadSwipeActionCategory values. Each slot has its own default: ToggleRead on the left, then
 * Archive and Label on the right. A stored name that no longer matches a constant is logged and
 * replaced by that slot's default. Change listeners wrap a no-argument callback, and the caller
 * must keep the returned listener to pass to the unregister call later.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.widget.swipe.ThreadSwipeActionCategory

object SwipePreferenceUtils {
    private val LOG_TAG = SwipePreferenceUtils::class.java.simpleName

    private const val PREFERENCE_NAME__SWIPE = "swipe"

    private const val PREFERENCE_KEY__LEFT_FIRST = "left_first"
    private const val PREFERENCE_KEY__RIGHT_FIRST = "right_first"
    private const val PREFERENCE_KEY__RIGHT_SECOND = "right_second"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_NAME__SWIPE, MODE_PRIVATE)
    }

    /**
     * Returns the wrapper, not the callback, because the wrapper is the object that was registered
     * and the only one that can be removed later; the preferences keep it only weakly, so the
     * caller must hold a reference for callbacks to keep arriving.
     */
    fun registerOnSharedPreferenceChangeListener(
        context: Context,
        onChange: () -> Unit
    ): OnSharedPreferenceChangeListener {
        // The changed key is ignored, so a change to any of the three slots, or to any other key
        // in this file, fires the same callback.
        val listener = OnSharedPreferenceChangeListener { _, _ -> onChange.invoke() }
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener)
        return listener
    }

    fun unregisterOnSharedPreferenceChangeListener(
        context: Context,
        listener: OnSharedPreferenceChangeListener?
    ) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun saveActions(
        context: Context,
        swipeActionCategoryLeftFirst: ThreadSwipeActionCategory,
        swipeActionCategoryRightFirst: ThreadSwipeActionCategory,
        swipeActionCategoryRightSecond: ThreadSwipeActionCategory
    ) {
        // All three slots are written in one editor, so listeners never see a half-updated set;
        // commit writes synchronously and its boolean result is dropped.
        getPreferences(context).edit().apply {
            putString(PREFERENCE_KEY__LEFT_FIRST, swipeActionCategoryLeftFirst.name)
            putString(PREFERENCE_KEY__RIGHT_FIRST, swipeActionCategoryRightFirst.name)
            putString(PREFERENCE_KEY__RIGHT_SECOND, swipeActionCategoryRightSecond.name)
        }.commit()
    }

    /**
     * List order is slot order: the left list has one entry, the right list has first then second.
     */
    fun loadLeftActionList(context: Context): List<ThreadSwipeActionCategory> = listOf(loadLeftFirst(context))
    fun loadRightActionList(context: Context): List<ThreadSwipeActionCategory> = listOf(
        loadRightFirst(context),
        loadRightSecond(context)
    )

    private fun loadLeftFirst(context: Context): ThreadSwipeActionCategory {
        val preferences = getPreferences(context)
        // The elvis repeats the default because getString is declared nullable. valueOf throws
        // IllegalArgumentException for a name with no matching constant, for example a hand-edited
        // value, and the catch turns that into ToggleRead.
        return try {
            (preferences.getString(PREFERENCE_KEY__LEFT_FIRST, ThreadSwipeActionCategory.ToggleRead.name)
                ?: ThreadSwipeActionCategory.ToggleRead.name).let {
                ThreadSwipeActionCategory.valueOf(it)
            }
        } catch (iae: IllegalArgumentException) {
            LogUtil.e(LOG_TAG, "loadLeftFirst error", iae)
            ThreadSwipeActionCategory.ToggleRead
        }
    }

    /**
     * Same lookup as the left slot, with Archive as both the missing-key default and the fallback
     * for an unknown name.
     */
    private fun loadRightFirst(context: Context): ThreadSwipeActionCategory {
        val preferences = getPreferences(context)
        return try {
            (preferences.getString(PREFERENCE_KEY__RIGHT_FIRST, ThreadSwipeActionCategory.Archive.name)
                ?: ThreadSwipeActionCategory.Archive.name).let {
                ThreadSwipeActionCategory.valueOf(it)
            }
        } catch (iae: IllegalArgumentException) {
            LogUtil.e(LOG_TAG, "loadRightFirst error", iae)
            ThreadSwipeActionCategory.Archive
        }
    }

    /**
     * Same lookup again, with Label as the default and fallback.
     */
    private fun loadRightSecond(context: Context): ThreadSwipeActionCategory {
        val preferences = getPreferences(context)
        return try {
            (preferences.getString(PREFERENCE_KEY__RIGHT_SECOND, ThreadSwipeActionCategory.Label.name)
                ?: ThreadSwipeActionCategory.Label.name).let {
                ThreadSwipeActionCategory.valueOf(it)
            }
        } catch (iae: IllegalArgumentException) {
            LogUtil.e(LOG_TAG, "loadRightSecond error", iae)
            ThreadSwipeActionCategory.Label
        }
    }
}
