/*
 * Keeps a login button enabled only while both the address and account fields hold text, checking
 * once at setup and again on each edit.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class LoginUIUtil {

    public void setTextChangeListener(final TextView inputAddressTextView, final TextView accountTextView, final View loginButton){
        // Runs before the watchers are added, so text already in the fields sets the starting
        // state.
        setLoginBtnEnable(inputAddressTextView, accountTextView, loginButton);
        inputAddressTextView.addTextChangedListener(getTextWatcher(inputAddressTextView, accountTextView, loginButton));
        // Each field gets its own watcher, but both run the same check over both fields.
        accountTextView.addTextChangedListener(getTextWatcher(inputAddressTextView, accountTextView, loginButton));
    }

    private TextWatcher getTextWatcher(final TextView inputAddressTextView, final TextView accountTextView, final View loginButton) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setLoginBtnEnable(inputAddressTextView, accountTextView, loginButton);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };
    }

    private void setLoginBtnEnable(final TextView inputAddressTextView, final TextView accountTextView, final View loginButton) {
        // Only length is tested, so a single space counts as text; address "a" with an empty
        // account leaves the button disabled.
        boolean enable = inputAddressTextView.getText().length() > 0 && accountTextView.getText().length() > 0;
        loginButton.setEnabled(enable);
    }
}
