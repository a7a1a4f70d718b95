/*
 * Shows a modal invalid-URL error dialog whose OK button has no listener, so pressing it only
 * dismisses the dialog.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.sylib.switchaccount.R;

public class DialogUtil {

    public static void showInValidUrlDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(R.string.str_invalid_url)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }
}
