/*
 * Runs one login attempt at a time and handles its outcome. onClickLogin checks the record, shows
 * the progress dialog and asks the recover-connection manager to connect. The manager reports back
 * through onCancel or onFail, and onReLogin repeats the attempt with mHistoryRecord, the record
 * that the failure handler and re-login share. onCreate builds all managers, so subclasses must
 * call super.onCreate before using them. Back needs two presses within two seconds to close the
 * task and end the process.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.login.interfaces.LoginHandler;
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager;
import com.zalvono.sylib.switchaccount.login.manager.RecoverConnectionManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack;
import com.zalvono.sylibx.switchaccount.core.ui.util.DialogUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import java.lang.ref.WeakReference;

/**
 * Acts as the callback for both the connection manager's results and re-login requests.
 */
public abstract class AbstractBaseLoginActivity extends AppCompatActivity implements RecoverConnectionManager.CallBack, ReLoginCallBack {
    protected ProgressDialogManager mProgressDialogManager;
    protected HistoryRecord mHistoryRecord;
    /**
     * Optional subclass listener, run after the connection manager is released when the progress
     * dialog is cancelled.
     */
    private DialogInterface.OnCancelListener mDialogCancelListener;
    private RecoverConnectionManager mRecoverConnectionManager;
    private LoginHandler mHandler;
    private DelayExitHandler mDelayExitHandler;
    /**
     * True only during the two-second window after a first back press; DelayExitHandler resets it.
     */
    private boolean backPressed = false;

    /**
     * Passed to LoginErrorUtil.showErrorWithRecord on every failure: the history page returns true
     * and the plain form returns false.
     */
    public abstract boolean canEditConnectionIfLoginFail();

    protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener listener) {
        mDialogCancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecoverConnectionManager = new RecoverConnectionManager(this, this);
        mProgressDialogManager = new ProgressDialogManager(this);
        mHandler = new LoginHandler(this);
        mDelayExitHandler = new DelayExitHandler(this);
        // Must come after the progress dialog manager is built, because it registers a listener on
        // that manager.
        initProgressDialogCancelListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialogManager != null) {
            mProgressDialogManager.release();
        }
        if (mRecoverConnectionManager != null) {
            mRecoverConnectionManager.release();
        }
        if (mDelayExitHandler != null) {
            // Drops any pending back-press reset so no message is delivered to a destroyed
            // activity.
            mDelayExitHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void onClickLogin(HistoryRecord historyRecord) {
        // An empty address or account returns silently, with no dialog and no change to
        // mHistoryRecord.
        if (TextUtils.isEmpty(historyRecord.getUserInputAddress())
                || TextUtils.isEmpty(historyRecord.getAccount())) {
            return;
        }

        // When the manager derives no candidate URLs from the record, only the invalid-URL dialog
        // is shown and no connection starts.
        if (mRecoverConnectionManager.getPossibleUrlList(historyRecord).size() == 0) {
            DialogUtil.showInValidUrlDialog(this);
            return;
        }

        // Stored before connecting so that onFail and onReLogin see the record of this attempt.
        mHistoryRecord = historyRecord;

        // Sets the shared certificate flag to true before each new connection.
        CertificateStorageManager.setIsLegalCertificate(true);
        mProgressDialogManager.showProgressDialog();

        mRecoverConnectionManager.createNewConnection(historyRecord);
    }

    @Override
    public void onCancel() {
        // Clearing the record makes a later onReLogin a no-op.
        mHistoryRecord = null;
        mProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFail(Throwable throwable, boolean hasRecord) {
        mProgressDialogManager.hideProgressDialog();
        Class certificateManageActivityClass = getActivityCallBack().getCertificateManageActivityClass();
        Class newConnectionActivityClass = getActivityCallBack().getNewConnectionActivityClass();
        // The error helper receives the failing record, the handler and the edit flag together.
        LoginErrorUtil.showErrorWithRecord(this, throwable, hasRecord, canEditConnectionIfLoginFail(), mHandler,
                mHistoryRecord, certificateManageActivityClass, newConnectionActivityClass);
    }

    private void initProgressDialogCancelListener() {
        mProgressDialogManager.setProgressDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onProgressDialogCanceled(dialog);
            }
        });
    }

    /**
     * Releases the connection manager first, then runs the subclass listener; overrides should
     * call super to keep both steps.
     */
    protected void onProgressDialogCanceled(DialogInterface dialog) {
        if (mRecoverConnectionManager != null) {
            mRecoverConnectionManager.release();
        }

        // Call the cancel listener which is set from the inheritor
        if (mDialogCancelListener != null) {
            mDialogCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onReLogin() {
        if (mHistoryRecord != null) {
            onClickLogin(mHistoryRecord);
        }
    }

    @Override
    public void onBackPressed() {
        // Second press inside the window: finishAffinity closes every activity in the task, then
        // the process is killed.
        if (backPressed) {
            ActivityCompat.finishAffinity(this);
            Process.killProcess(Process.myPid());
        } else {
            // Example: a press at 0 ms sets the flag, and a press at 1500 ms exits. At 2000 ms the
            // message clears the flag, so a press at 2500 ms only shows the toast again.
            Toast.makeText(this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show();
            if (mDelayExitHandler != null) {
                mDelayExitHandler.sendEmptyMessageDelayed(0, 2000);
            }
            backPressed = true;
        }
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    /**
     * Static and weakly referenced so a pending message does not keep the activity alive; if the
     * activity was collected, the message is ignored.
     */
    private static class DelayExitHandler extends Handler {
        private WeakReference<AbstractBaseLoginActivity> mActivity;

        DelayExitHandler(AbstractBaseLoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractBaseLoginActivity activity = mActivity.get();

            if (activity == null) {
                return;
            }
            activity.setBackPressed(false);
        }
    }
}
