/*
 * Shows an email address as styled text in one of three forms chosen by an XML attribute: name
 * only, address only, or name, a space and the address. The constructor reads that attribute and
 * binds the 'me' string. setEmailAddress stores the address and calls updateText, which builds the
 * text piece by piece in a SpannableStringBuilder, with one text appearance for the name and
 * another for the space and the address. A null address clears the text.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.model.runtime.StatusManager;

public class StressMailFromTextView extends MaximumWrapContentTextView {
    /**
     * Each form decides which of the three pieces updateText appends; only NameAddr adds the
     * separating space.
     */
    private enum EmailForm {
        Name,
        Addr,
        NameAddr;

        boolean isWithName() {
            return equals(Name) || equals(NameAddr);
        }

        boolean isWithAddr() {
            return equals(Addr) || equals(NameAddr);
        }

        boolean isWithSpace() {
            return equals(NameAddr);
        }
    }

    @BindString(R.string.str_me)
    String mStringMe;

    /**
     * Name is used when the XML gives no form attribute.
     */
    private EmailForm mEmailForm = EmailForm.Name;
    private EmailAddress mEmailAddress;

    public StressMailFromTextView(Context context) {
        this(context, null);
    }

    public StressMailFromTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StressMailFromTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing 0 for both the default style attribute and the default style resource means
        // values come only from the XML attributes and the theme.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StressMailFromTextView,
                0,
                0);
        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            final int attr = a.getIndex(i);
            // the form attribute is the first entry of the styleable
            if (attr == 0) {
                final int value = a.getInt(attr, 0);
                EmailForm emailForm;
                // Value 0 and any unknown value give Name, 1 gives Addr and 2 gives NameAddr.
                switch (value) {
                    case 0:
                    default:
                        emailForm = EmailForm.Name;
                        break;
                    case 1:
                        emailForm = EmailForm.Addr;
                        break;
                    case 2:
                        emailForm = EmailForm.NameAddr;
                        break;
                }
                mEmailForm = emailForm;
            }
        }
        // The TypedArray is recycled once all attributes are read, and nothing reads it after
        // this.
        a.recycle();
        // Binding here fills mStringMe through the generated binding before any address is set.
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mStringMe is also injected in the constructor, so views created in code have it too.
        ButterKnife.bind(this);
    }

    public void setEmailAddress(EmailAddress emailAddress) {
        mEmailAddress = emailAddress;
        updateText();
    }

    /**
     * Rebuilds the whole text on each call, so a new address leaves no spans from the previous
     * one.
     */
    private void updateText() {
        if (mEmailAddress == null) {
            setText("");
            return;
        }
        TextAppearanceSpan nameSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_StressMailFrom_Name);
        TextAppearanceSpan addrSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_StressMailFrom_Addr);

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // "<name>"
        int start = 0;
        if (mEmailForm.isWithName()) {
            String name;
            // When the account manager's isSelf returns true for this address, the bound 'me'
            // string is shown in place of the stored name.
            if (StatusManager.getAccountManagerInstance().isSelf(mEmailAddress)) {
                name = mStringMe;
            } else {
                name = mEmailAddress.getName();
            }
            spannable.append(name);
            spannable.setSpan(nameSpan, 0, name.length(), 0);
            start += name.length();
        }

        // " "
        if (mEmailForm.isWithSpace()) {
            spannable.append(" ");
            spannable.setSpan(addrSpan, start, start + 1, 0);
            start++;
        }

        // "<address>"
        if (mEmailForm.isWithAddr()) {
            // Whatever getAddress(true) returns is appended whole and styled over its full length.
            String address = mEmailAddress.getAddress(true);
            spannable.append(address);
            spannable.setSpan(addrSpan, start, start + address.length(), 0);
            start += address.length();
        }

        setText(spannable);
    }
}
