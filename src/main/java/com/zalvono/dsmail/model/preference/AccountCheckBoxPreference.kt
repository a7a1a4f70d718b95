/*
 * A checkbox preference whose checked state is stored in the current account's preferences through
 * AccountPreferenceHelper, not in the preference's own storage.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference

class AccountCheckBoxPreference : CheckBoxPreference {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * Ignores defaultValue. It reads the stored account value, which is true when absent, and
     * writes it back so the superclass shows it.
     */
    override fun onSetInitialValue(defaultValue: Any?) {
        setChecked(isChecked())
    }

    /**
     * Saves to the current account's file before the superclass updates its own state.
     */
    override fun setChecked(checked: Boolean) {
        AccountPreferenceHelper.putBoolean(this.key, checked)
        super.setChecked(checked)
    }

    override fun isChecked(): Boolean {
        return AccountPreferenceHelper.getBoolean(this.key, true)
    }
}
