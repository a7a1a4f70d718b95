/*
 * A settings row that shows description text with one clickable link inside it. The constructor
 * reads the description, link text and link target from XML attributes. Each bind sets the row's
 * TextView to a spanned string built from them.
 */
package com.zalvono.dsmail.widget.preference

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dsmail.R

class DescriptionPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    private val descriptionTextResId: Int
    private val hyperLinkTextResId: Int
    private val hyperLinkTarget: String

    init {
        layoutResource = R.layout.pref_description

        val array = context.obtainStyledAttributes(attrs, R.styleable.DescriptionPreference)
        // A missing attribute yields 0 for these resource ids.
        descriptionTextResId = array.getResourceId(R.styleable.DescriptionPreference_descriptionText, 0)
        hyperLinkTextResId = array.getResourceId(R.styleable.DescriptionPreference_hyperLinkText, 0)
        // The link target is an empty string when the attribute is unset.
        hyperLinkTarget = array.getString(R.styleable.DescriptionPreference_hyperLinkTarget).orEmpty()
        // Recycles the TypedArray only after all three values have been read from it.
        array.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        (holder.itemView as? TextView)?.let { descriptionTextView ->
            descriptionTextView.text = description
            // Without LinkMovementMethod the URLSpan is drawn but does not respond to taps.
            descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            descriptionTextView.background = null
        }
    }

    // Description text with the hyperlink text inside it turned into a link to hyperLinkTarget
    private val description: CharSequence
        get() {
            val linkText = if (hyperLinkTextResId != 0) context.getString(hyperLinkTextResId) else ""
            // The link text is the format argument of the description string. For example, "Read
            // %1$s now" with link text "the guide" gives "Read the guide now".
            val fullText = context.getString(descriptionTextResId, linkText)
            // Only the first occurrence gets the span; in the example startIdx is 5 and endIdx is
            // 14. An empty link text gives an empty span at 0.
            val startIdx = fullText.indexOf(linkText)
            val endIdx = startIdx + linkText.length
            return SpannableStringBuilder(fullText).apply {
                setSpan(URLSpan(hyperLinkTarget), startIdx, endIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
}
