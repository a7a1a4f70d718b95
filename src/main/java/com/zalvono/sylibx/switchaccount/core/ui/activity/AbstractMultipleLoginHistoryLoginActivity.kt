/*
 * Lets the user log in again from a history record by handing it to a connection-recovery manager,
 * and this activity also serves as that manager's callback. The manager is created in onCreate, so
 * onClickLogin and cancelling the progress dialog both rely on onCreate having run first. A click
 * sets the certificate flag, shows progress, then starts recovery. Cancelling the dialog releases
 * the manager.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.content.DialogInterface
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.MultipleLoginRecoverConnectionManager

abstract class AbstractMultipleLoginHistoryLoginActivity :
        AbstractHistoryLoginActivity(),
        MultipleLoginRecoverConnectionManager.CallBack {

    /* Managers */
    private lateinit var mMultipleLoginRecoverConnectionManager: MultipleLoginRecoverConnectionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is passed as both of the first two arguments, one of which is the CallBack
        // implementation. The manager also gets lifecycleScope, which Android cancels when the
        // activity is destroyed.
        mMultipleLoginRecoverConnectionManager = MultipleLoginRecoverConnectionManager(this, this, lifecycleScope)
    }

    override fun onClickLogin(record: HistoryRecord) {
        // The flag is set before recovery starts, so recoverConnection already sees it.
        CertificateStorageManager.setIsLegalCertificate(true)
        mProgressDialogManager.showProgressDialog()
        mMultipleLoginRecoverConnectionManager.recoverConnection(record)
    }

    override fun onProgressDialogCanceled(dialog: DialogInterface) {
        super.onProgressDialogCanceled(dialog)
        // Runs after the base class has handled the cancel, so recovery is stopped on every
        // cancel.
        mMultipleLoginRecoverConnectionManager.release()
    }
}
