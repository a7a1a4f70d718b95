/*
 * A text view that shows an EmailAddress either as a name or as an address, chosen once from the
 * emailForm XML attribute, and styles the whole text with a matching TextAppearanceSpan.
 */
package com.zalvono.dsmail.widget.mailinfo

import android.content.Context
import android.util.AttributeSet
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.address.EmailAddress

class StressMailFromTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private enum class EmailForm {
        Name,
        Address
    }

    /**
     * Stays Name unless the emailForm attribute selects otherwise.
     */
    private var emailForm = EmailForm.Name

    init {
        val typedArray = context.theme
            .obtainStyledAttributes(attrs, R.styleable.StressMailFromTextView, 0, 0)

        val emailFormTypeIndex = R.styleable.StressMailFromTextView_emailForm
        val count = typedArray.indexCount
        for (i in 0 until count) {
            when (typedArray.getIndex(i)) {
                emailFormTypeIndex -> {
                    // 0 gives Name, 1 gives Address and any other value falls back to Name; the
                    // loop stops once this attribute is found.
                    emailForm = when (typedArray.getInt(emailFormTypeIndex, 0)) {
                        0 -> EmailForm.Name
                        1 -> EmailForm.Address
                        else -> EmailForm.Name
                    }
                    break
                }
            }
        }
        typedArray.recycle()
    }

    fun setEmailAddress(emailAddress: EmailAddress?) {
        if (emailAddress == null) {
            // A null address clears the text instead of styling an empty string.
            text = ""
            return
        }

        val spanTest = when (emailForm) {
            EmailForm.Name ->
                getSpanTest(emailAddress.getNameOrMe(context), R.style.TextAppearance_StressMailFrom_Name)

            EmailForm.Address ->
                getSpanTest(emailAddress.getAddress(true), R.style.TextAppearance_StressMailFrom_Addr)
        }

        text = spanTest
    }

    private fun getSpanTest(text: String, @StyleRes textAppearanceId: Int): SpannableStringBuilder {
        val textAppearanceSpan = TextAppearanceSpan(context, textAppearanceId)
        return SpannableStringBuilder(text).apply {
            // Here text is the parameter, not the view's text, so the span covers the whole given
            // string: for "Ann" it runs from 0 to 3.
            setSpan(textAppearanceSpan, 0, text.length, 0)
        }
    }
}
