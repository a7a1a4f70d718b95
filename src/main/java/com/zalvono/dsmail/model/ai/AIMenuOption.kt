/*
 * Pairs each AI assistant menu choice with its title string and icon; declaration order is the
 * order the menu lists them.
 */
package com.zalvono.dsmail.model.ai

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.dsmail.R

enum class AIMenuOption(
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int
) {
    ENTER_PROMPT(R.string.action_enter_prompt, R.drawable.bt_ai_writer_gradient),
    SMART_REPLY(R.string.action_smart_reply, R.drawable.bt_smart_reply)
}
