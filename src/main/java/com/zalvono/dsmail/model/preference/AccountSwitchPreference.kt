/*
 * A switch preference that stores its state in the current account's preferences through
 * AccountPreferenceHelper. It falls back to the XML default only while the account has no stored
 * value.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreference

class AccountSwitchPreference : SwitchPreference {
    /**
     * Set in onSetInitialValue and used by isChecked when the key is missing.
     */
    private var defaultSwitchEnabled = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onSetInitialValue(defaultValue: Any?) {
        // A null or non-Boolean default leaves the fallback at false.
        if (defaultValue is Boolean) {
            defaultSwitchEnabled = defaultValue
        }

        // Writes back the resolved value, so from then on the key exists for this account.
        setChecked(isChecked())
    }

    override fun setChecked(checked: Boolean) {
        AccountPreferenceHelper.putBoolean(this.key, checked)
        super.setChecked(checked)
    }

    override fun isChecked(): Boolean {
        return AccountPreferenceHelper.getBoolean(this.key, defaultSwitchEnabled)
    }
}
