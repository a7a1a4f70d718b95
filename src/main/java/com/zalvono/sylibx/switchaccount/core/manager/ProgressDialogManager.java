/*
 * Manages two indeterminate progress dialogs on one activity. One is a cancelable connecting
 * dialog, and the other is a non-cancelable dialog whose message is the current-account-removed
 * text. Every show and hide call checks for null, so calls made after release do nothing. Cancel
 * events from the connecting dialog go to a listener that can be set or replaced at any time.
 */
package com.zalvono.sylibx.switchaccount.core.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zalvono.sylib.switchaccount.R;

public class ProgressDialogManager {
    private ProgressDialog mProgressDialog;
    private ProgressDialog mLogoutProgressDialog;
    /**
     * Read by the connecting dialog's own cancel handler at the moment of cancel; may be null, in
     * which case a cancel is silently ignored.
     */
    private DialogInterface.OnCancelListener mDialogCancelListener;

    public ProgressDialogManager(Activity activity) {
        initProgressDialog(activity);
        initLogoutProgressDialog(activity);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void showLogoutProgressDialog() {
        if (mLogoutProgressDialog != null) {
            mLogoutProgressDialog.show();
        }
    }

    public void hideLogoutProgressDialog() {
        if (mLogoutProgressDialog != null) {
            mLogoutProgressDialog.dismiss();
        }
    }

    /**
     * The dialogs are not recreated afterwards, so this instance stays inert for good and a new
     * manager is needed for another activity.
     */
    public void release() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mLogoutProgressDialog != null) {
            mLogoutProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mLogoutProgressDialog = null;
        mDialogCancelListener = null;
    }

    public void setProgressDialogCancelListener(DialogInterface.OnCancelListener listener) {
        mDialogCancelListener = listener;
    }

    private void initProgressDialog(Activity activity) {
        mProgressDialog = new ProgressDialog(activity);
        // The back key can cancel this dialog, but a touch outside cannot, so only a back press
        // triggers the relayed cancel listener.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(activity.getString(R.string.connecting));
        // The lambda reads the field when a cancel happens, so a listener set after construction,
        // or cleared by release, still takes effect.
        mProgressDialog.setOnCancelListener((di) -> {
            if (mDialogCancelListener != null) {
                mDialogCancelListener.onCancel(di);
            }
        });
    }

    private void initLogoutProgressDialog(Activity activity) {
        mLogoutProgressDialog = new ProgressDialog(activity);
        // The user cannot dismiss this dialog. Only hideLogoutProgressDialog or release closes it.
        mLogoutProgressDialog.setCancelable(false);
        mLogoutProgressDialog.setCanceledOnTouchOutside(false);
        mLogoutProgressDialog.setIndeterminate(true);
        mLogoutProgressDialog.setMessage(activity.getString(R.string.str_current_account_is_removed));
    }
}
