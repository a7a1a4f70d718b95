/*
 * Base for login screens: starts a connection attempt from a HistoryRecord, shows progress while
 * it runs, and reacts to the outcome through RecoverConnectionManager.CallBack and
 * ReLoginCallBack. onClickLogin stores the record in mHistoryRecord, which onFail passes to the
 * error display and onReLogin reuses to retry. onCancel clears it, so a later retry does nothing.
 * The managers are created in onCreate and must exist before any login call. Back presses use a
 * two-step exit, with DelayExitHandler resetting the flag.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.switchaccount.core.manager.RecoverConnectionManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack
import com.zalvono.sylibx.switchaccount.core.ui.util.DialogUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil

import java.lang.ref.WeakReference

/**
 * The base Activity for all activity related to connection
 */
abstract class AbstractBaseLoginActivity : AppCompatActivity(), RecoverConnectionManager.CallBack, ReLoginCallBack {
    /**
     * Optional subclass listener, run after the connection is released when the progress dialog is
     * cancelled.
     */
    private var mDialogCancelListener: DialogInterface.OnCancelListener? = null
    /**
     * Record of the attempt in progress, or null when there is none or after a cancel.
     */
    var mHistoryRecord: HistoryRecord? = null

    /**
     * True during the 2000 ms after a first back press, and a second press in that window exits.
     */
    private var backPressed = false
    private lateinit var mDelayExitHandler: DelayExitHandler

    fun setProgressDialogCancelListener(listener: DialogInterface.OnCancelListener?) {
        mDialogCancelListener = listener
    }

    lateinit var mRecoverConnectionManager: RecoverConnectionManager
    lateinit var mProgressDialogManager: ProgressDialogManager

    /**
     * Return true if user can edit connection while login fail
     */
    abstract fun canEditConnectionIfLoginFail(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRecoverConnectionManager = RecoverConnectionManager(this, this, lifecycleScope)
        mProgressDialogManager = ProgressDialogManager(this)
        mDelayExitHandler = DelayExitHandler(this, Looper.getMainLooper())
        // Must follow the manager creation above, since it reads the lateinit
        // mProgressDialogManager.
        initProgressDialogCancelListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialogManager.release()
        // Drops a pending reset message so it cannot fire after the activity is gone.
        mDelayExitHandler.removeCallbacksAndMessages(null)
    }

    open fun onClickLogin(record: HistoryRecord) {
        // An empty address or account ends the call silently, with no dialog or progress.
        if (!TextUtils.isEmpty(record.userInputAddress) && !TextUtils.isEmpty(record.account)) {
            val urlList = mRecoverConnectionManager.getPossibleUrlList(record)
            // With no candidate URL the user gets a dialog, and no record is stored and no
            // connection is started.
            if (urlList.isEmpty()) {
                DialogUtil.showInValidUrlDialog(this)
                return
            }

            mHistoryRecord = record
            // Set to true before every attempt, including retries that come through onReLogin.
            CertificateStorageManager.setIsLegalCertificate(true)
            mProgressDialogManager.showProgressDialog()
            mRecoverConnectionManager.createNewConnection(record)
        }
    }

    override fun onCancel() {
        mHistoryRecord = null
        mProgressDialogManager.hideProgressDialog()
        // Clearing the record above makes a later onReLogin do nothing.
        mRecoverConnectionManager.release()
    }

    override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {
        mProgressDialogManager.hideProgressDialog()
        // Passes this activity, which implements ReLoginCallBack, together with the stored record
        // and whether editing is allowed after a failure.
        LoginErrorUtil.showErrorWithRecord(this, //
                throwable, //
                isUsingQuickConnect, //
                canEditConnectionIfLoginFail(), //
                this, //
                mHistoryRecord, //
                activityCallBack.certificateManageActivityClass, //
                activityCallBack.loginActivityClass)
    }

    private fun initProgressDialogCancelListener() {
        mProgressDialogManager.setProgressDialogCancelListener(DialogInterface.OnCancelListener { dialog -> onProgressDialogCanceled(dialog) })
    }

    open fun onProgressDialogCanceled(dialog: DialogInterface) {
        // Runs before the subclass listener, so the attempt is released even when no listener is
        // set.
        mRecoverConnectionManager.release()

        if (mDialogCancelListener != null) {
            mDialogCancelListener!!.onCancel(dialog)
        }
    }

    override fun onReLogin() {
        if (null != mHistoryRecord) {
            // Repeats the whole flow with the same record, including the URL check and a new
            // progress dialog.
            onClickLogin(mHistoryRecord!!)
        }
    }

    override fun onBackPressed() {
        if (backPressed) {
            // Finishes every activity in the task, then ends the process.
            ActivityCompat.finishAffinity(this)
            Process.killProcess(Process.myPid())
        } else {
            Toast.makeText(this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show()
            // Sends message 0 after 2000 ms, and handleMessage ignores its content and only clears
            // the flag.
            mDelayExitHandler.sendEmptyMessageDelayed(0, 2000)
            backPressed = true
        }
    }

    fun setBackPressed(backPressed: Boolean) {
        this.backPressed = backPressed
    }

    /**
     * Resets the back-press flag of the held activity when its delayed message arrives
     */
    @SuppressLint("HandlerLeak")
    private class DelayExitHandler(activity: AbstractBaseLoginActivity, looper: Looper) : Handler(looper) {
        /**
         * Weak so a queued message does not keep a destroyed activity in memory, and if the
         * activity was collected the message does nothing.
         */
        private val mActivity: WeakReference<AbstractBaseLoginActivity?>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity: AbstractBaseLoginActivity? = mActivity.get()
            if (activity != null) {
                activity.setBackPressed(false)
            }
        }
    }
}
