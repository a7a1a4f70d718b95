/*
 * A plain setting whose title can wrap onto several lines. After the normal bind, the title
 * TextView, when present, has single-line mode turned off.
 */
package com.zalvono.dsmail.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class MultiLinePreference : Preference {
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    constructor(ctx: Context) : super(ctx)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The change is made after super, so it applies to the title as already bound.
        super.onBindViewHolder(holder)
        (holder.findViewById(android.R.id.title) as? TextView)?.isSingleLine = false
    }
}
