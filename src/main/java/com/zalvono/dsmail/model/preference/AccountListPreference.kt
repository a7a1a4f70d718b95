/*
 * A list preference whose selected value is read from and written to the current account's
 * preferences through AccountPreferenceHelper.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class AccountListPreference : ListPreference {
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
        // The read goes through getValue, which returns the stored account value or the fixed
        // fallback. Assigning it stores that value and syncs the superclass, so the XML default is
        // ignored.
        value = value
    }

    override fun setValue(value: String?) {
        AccountPreferenceHelper.putString(this.key, value)
        super.setValue(value)
    }

    override fun getValue(): String? {
        return AccountPreferenceHelper.getString(this.key, "syno_calendar")
    }
}
