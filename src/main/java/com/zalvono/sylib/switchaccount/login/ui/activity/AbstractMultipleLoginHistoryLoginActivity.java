/*
 * History login page whose login goes through MultipleLoginRecoverConnectionManager in place of
 * the base connection manager. Cancelling the progress dialog releases both managers.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.manager.MultipleLoginRecoverConnectionManager;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

/**
 * History Login Page with multiple login mechanism.
 */
public abstract class AbstractMultipleLoginHistoryLoginActivity extends AbstractHistoryLoginActivity
        implements MultipleLoginRecoverConnectionManager.CallBack {
    private MultipleLoginRecoverConnectionManager mMultipleLoginRecoverConnectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMultipleLoginRecoverConnectionManager = new MultipleLoginRecoverConnectionManager(this, this);
    }

    @Override
    protected void onClickLogin(final HistoryRecord record) {
        CertificateStorageManager.setIsLegalCertificate(true);
        mProgressDialogManager.showProgressDialog();
        mMultipleLoginRecoverConnectionManager.recoverConnection(record);
    }

    @Override
    protected void onProgressDialogCanceled(DialogInterface dialog) {
        // super releases the base manager and runs any subclass listener; only after that is the
        // multiple-login manager released.
        super.onProgressDialogCanceled(dialog);
        if (mMultipleLoginRecoverConnectionManager != null) {
            mMultipleLoginRecoverConnectionManager.release();
        }
    }
}
