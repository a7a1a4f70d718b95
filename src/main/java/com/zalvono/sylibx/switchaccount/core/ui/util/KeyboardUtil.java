/*
 * Hides or shows the soft keyboard through the view's input method service, and a null view makes
 * either call a no-op.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(View view){
        if (view == null) return;
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view){
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // The view takes focus first, because the input method shows the keyboard for the
            // focused view.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
}
