package com.zalvono.sylib.utilities.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.zalvono.sylib.utilities.R
import java.util.Locale

/**
 * Gives each account or mail address its own avatar colour, always the same one for the same
 * name (case is ignored). A missing name gets the "unable" colour.
 */
object AvatarColorUtil {

    private val AVATAR_COLORS = intArrayOf(
            R.color.avatarColor1, R.color.avatarColor2, R.color.avatarColor3, R.color.avatarColor4,
            R.color.avatarColor5, R.color.avatarColor6, R.color.avatarColor7, R.color.avatarColor8,
            R.color.avatarColor9, R.color.avatarColor10, R.color.avatarColor11, R.color.avatarColor12,
            R.color.avatarColor13, R.color.avatarColor14, R.color.avatarColor15, R.color.avatarColor16
    )

    @JvmStatic
    @ColorInt
    fun getAvatarColor(name: String?, context: Context): Int {
        if (name.isNullOrEmpty()) {
            return ContextCompat.getColor(context, R.color.avatarColorUnable)
        }
        val index = Math.floorMod(name.lowercase(Locale.ROOT).hashCode(), AVATAR_COLORS.size)
        return ContextCompat.getColor(context, AVATAR_COLORS[index])
    }
}
