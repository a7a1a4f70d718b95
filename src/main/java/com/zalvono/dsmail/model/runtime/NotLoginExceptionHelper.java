/*
 * Guides the user out of the login error recorded by the mail work environment's connection
 * manager, with one dialog per kind of error shown on the given activity. fixLoginError picks the
 * dialog by testing the stored exception in a fixed order: certificate changed, auth failure, OTP
 * required or invalid, isQuickConnectFailed, then a generic relogin. Each confirm button builds a
 * login work and runs it through the shared executor factory. When that retry fails with auth
 * failure or OTP, the failure handlers post another dialog through mHandler, so the user can move
 * from password to OTP prompts and repeat them. mToTrustDevice carries the trust-device checkbox
 * across repeated OTP dialogs and is reset by each fixLoginError.
 */
package com.zalvono.dsmail.model.runtime;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.net.MailPlusNotLoginException;
import com.zalvono.dsmail.net.interpreters.MailPlusLoginExceptionInterpreter;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

public class NotLoginExceptionHelper {
	private final static String LOG_TAG = NotLoginExceptionHelper.class.getSimpleName();

    /**
     * whether we need to trust device.
     */
    private boolean mToTrustDevice = false;

    private Activity mActivity;

    private MailPlusLoginExceptionInterpreter mMailPlusLoginExceptionInterpreter;

    /**
     * Failure callbacks post their follow-up dialogs through this Handler, so dialogs are built on
     * the thread that created the helper, whatever thread delivers the callback.
     */
    private Handler mHandler = new Handler();

    public NotLoginExceptionHelper(Activity activity) {
        mActivity = activity;
        mMailPlusLoginExceptionInterpreter = MailPlusLoginExceptionInterpreter.generateInstanceForReLogin(activity);
    }

    /**
     * Read fresh on each call. fixLoginError dereferences the result without a null check, so it
     * should only be called while a login exception is recorded.
     */
    public NotLoginException getNotLoginException() {
        return StatusManager.getMailWorkEnvironmentInstance().getConnectionManager().getLoginException();
    }

    /**
     * Check if the given exception is an exception that can be dealt with logout.
     *
     * @return true if the exception can be dealt with logout,
     * otherwise, false.
     */
    public static boolean isExceptionShouldLogout(NotLoginException exception) {
        // A missing exception never counts as a reason to log out.
        if (exception == null) {
            return false;
        }

        // This subtype means logout no matter which flags it carries.
        if (exception instanceof MailPlusNotLoginException) {
            return true;
        }

        // Otherwise only these five auth and password states mean logout; e.g. an OTP-required or
        // certificate-changed exception returns false.
        return (exception.isAuthFail()
                || exception.isAuthDisabled()
                || exception.isPwdExpired()
                || exception.isPwdExpiredCantChange()
                || exception.isPwdMustChange());

    }

    public void fixLoginError() {
        // Each new round starts with the trust-device box unchecked; only repeated OTP dialogs
        // within the round keep the user's choice.
        mToTrustDevice = false;

        NotLoginException notLoginException = getNotLoginException();

        // Order decides the dialog when several flags are set; e.g. an exception that is both
        // certificate-differ and auth-fail gets only the certificate dialog.
        if (notLoginException.isCertificateDiffer()) {
            showDialogForCertificateDiffer(notLoginException);

        } else if (notLoginException.isAuthFail()) {
            showDialogForAuthFail();

        } else if (notLoginException.isOtpRequire() || notLoginException.isOtpInvalid()) {
            showDialogAndGetOtpCode(notLoginException);

        } else if (notLoginException.isQuickConnectFailed()) {
            showDialogForErrorMessage(notLoginException);

        } else {
            showDialogForRelogin(notLoginException);
        }
    }


    public void showDialogForCertificateDiffer(NotLoginException notLoginException) {
        final NotLoginException finalNotLoginException = notLoginException;

        Dialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(mMailPlusLoginExceptionInterpreter.interpretNotLoginExceptionForLong(notLoginException))
                .setPositiveButton(R.string.str_yes, (dialog1, which) -> {
                    {
                        // On Yes, the fingerprint that was received is stored for that host before
                        // retrying, so the new certificate is accepted on the relogin below.
                        CertificateFingerprintException certificateFingerprintException = finalNotLoginException.getCertificateFingerprintException();
                        CertificateUtil.putFingerprint(certificateFingerprintException.getHostname(), certificateFingerprintException.getReceivedFingerprint());
                    }

                    WorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
                    WorkExecutorFactory executorFactory = StatusManager.getWorkExecutorFactoryInstance();
                    // Relogin from the environment's stored data; if generateLoginWork returns
                    // null, nothing runs and no follow-up dialog can appear.
                    AbstractWork work = workEnvironment.generateLoginWork(workEnvironment.generateReLoginData());
                    if (work != null) {
                        executorFactory.generateWorkTask(work, new SimpleWorkStatusHandler() {

                            @Override
                            public void onPostException(Exception exception) {
                                super.onPostException(exception);

                                // Only auth failure and OTP errors lead to another dialog; any
                                // other failure of the retry ends the flow here.
                                if (exception instanceof NotLoginException) {
                                    NotLoginException e = (NotLoginException) exception;
                                    if (e.isAuthFail()) {
                                        mHandler.post(() -> showDialogForAuthFail());

                                    } else if (e.isOtpRequire() || e.isOtpInvalid()) {
                                        mHandler.post(() -> showDialogAndGetOtpCode(e));
                                    }
                                }
                            }
                        }).execute();
                    }
                })
                .setNegativeButton(R.string.str_no, null)
                .create();

        showDialog(dialog);
    }

    private void showDialogAndGetOtpCode(NotLoginException notLoginException) {
        WorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
        WorkExecutorFactory executorFactory = StatusManager.getWorkExecutorFactoryInstance();

        AlertDialog dialog = null;

        // Guard so that a caller passing any other kind of exception shows nothing.
        if (notLoginException.isOtpRequire() || notLoginException.isOtpInvalid()) {
            int message;
            // When both flags are set, the "required" message wins over "incorrect".
            if (notLoginException.isOtpRequire()) {
                message = R.string.error__login__otp_required__action;
            } else {
                message = R.string.error__login__otp_incorrect__action;
            }

            dialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.login_title)
                    .setMessage(message)
                    .setView(R.layout.dialog_enter_otp)
                    .setPositiveButton(R.string.login_title, (dialog1, which) -> {
                        // Views are looked up on the clicked dialog at click time, reading what
                        // the user entered.
                        CheckBox trustDeviceCheckBox = (CheckBox) ((Dialog) dialog1).findViewById(R.id.trust_device);

                        String otpCode = ((EditText) ((Dialog) dialog1).findViewById(R.id.otp)).getText().toString();

                        // Fresh relogin data for each attempt, carrying the typed code and the
                        // checkbox state.
                        LoginData data = workEnvironment.generateReLoginData();
                        data.setOtpCode(otpCode);
                        data.setEnableTrustDevice(trustDeviceCheckBox.isChecked());

                        SimpleWorkStatusHandler workStatusHandler = new SimpleWorkStatusHandler() {

                            @Override
                            public void onPostException(Exception exception) {
                                super.onPostException(exception);

                                if (exception instanceof NotLoginException) {
                                    NotLoginException e = (NotLoginException) exception;
                                    // Only another OTP error re-prompts here; a different failure,
                                    // such as a wrong password, opens no dialog.
                                    if (e.isOtpRequire() || e.isOtpInvalid()) {
                                        mHandler.post(() -> showDialogAndGetOtpCode(e));
                                    }
                                }
                            }
                        };
                        AbstractWork work = workEnvironment.generateLoginWork(data);
                        executorFactory.generateWorkTask(work, workStatusHandler).execute();
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .create();


            // the trust device option is shown only when the connection supports it
            boolean supportTrustDevice =
                    workEnvironment.getConnectionConfig().isSupportTrustDevice();

            // The dialog's views exist only once it is shown, so the checkbox is set up in the
            // OnShowListener and not right after create.
            final AlertDialog finalDialog = dialog;
            dialog.setOnShowListener(dialog1 -> {
                CheckBox trustDeviceCheckBox = (CheckBox) finalDialog.findViewById(R.id.trust_device);
                // Restores the choice from the previous OTP dialog, so a re-prompt after a wrong
                // code keeps the box as the user left it.
                boolean isTrustDeviceChecked = mToTrustDevice;
                trustDeviceCheckBox.setVisibility(supportTrustDevice ? View.VISIBLE : View.GONE);
                trustDeviceCheckBox.setChecked(isTrustDeviceChecked);

                // Each click copies the box state back into mToTrustDevice, where the next OTP
                // dialog picks it up.
                trustDeviceCheckBox.setOnClickListener(view -> {
                    if (view instanceof CheckBox) {
                        mToTrustDevice = ((CheckBox) view).isChecked();
                    }
                });
            });

            showDialog(dialog);
        }
    }

    private void showDialogForAuthFail() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(R.layout.dialog_enter_password)
                .setTitle(R.string.error)
                .setMessage(R.string.error__login__wrong_password__action)
                .setPositiveButton(R.string.login_title, (dialog1, which) -> {
                    // Typed as RealWorkEnvironment because updatePassword is needed below.
                    RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
                    WorkExecutorFactory executorFactory = StatusManager.getWorkExecutorFactoryInstance();

                    //set password
                    String password = ((EditText) ((Dialog) dialog1).findViewById(R.id.syet_password))
                            .getText().toString();
                    // The password is stored in the environment before the relogin data is
                    // generated below, so that login uses the newly typed password.
                    workEnvironment.updatePassword(password);

                    SimpleWorkStatusHandler workStatusHandler = new SimpleWorkStatusHandler() {
                        @Override
                        public void onPostException(Exception exception) {
                            super.onPostException(exception);

                            if (exception instanceof NotLoginException) {
                                NotLoginException e = (NotLoginException) exception;
                                // A successful password change that now needs OTP moves on to the
                                // OTP dialog; another wrong password opens nothing further.
                                if (e.isOtpRequire() || e.isOtpInvalid()) {
                                    mHandler.post(() -> showDialogAndGetOtpCode(e));
                                }
                            }
                        }
                    };
                    // As in the other dialogs, a null work means no retry runs.
                    AbstractWork work = workEnvironment.generateLoginWork(workEnvironment.generateReLoginData());
                    if (work != null) {
                        executorFactory.generateWorkTask(work, workStatusHandler).execute();
                    }

                })
                .setNegativeButton(R.string.str_cancel, (dialog12, which) -> {
                })
                .create();

        showDialog(dialog);
    }

    /**
     * Fallback for any exception not matched earlier, using the interpreter's long message; a
     * retry can lead on to the password or OTP dialog.
     */
    private void showDialogForRelogin(NotLoginException notLoginException) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.error)
                .setMessage(mMailPlusLoginExceptionInterpreter.interpretNotLoginExceptionForLong(notLoginException))
                .setPositiveButton(R.string.login_title, (dialog1, which) -> {
                    WorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
                    WorkExecutorFactory executorFactory = StatusManager.getWorkExecutorFactoryInstance();
                    AbstractWork work = workEnvironment.generateLoginWork(workEnvironment.generateReLoginData());
                    if (work != null) {
                        executorFactory.generateWorkTask(work, new SimpleWorkStatusHandler() {
                            @Override
                            public void onPostException(Exception exception) {
                                super.onPostException(exception);

                                if (exception instanceof NotLoginException) {
                                    NotLoginException e = (NotLoginException) exception;
                                    if (e.isAuthFail()) {
                                        mHandler.post(() -> showDialogForAuthFail());
                                    } else if (e.isOtpRequire() || e.isOtpInvalid()) {
                                        mHandler.post(() -> showDialogAndGetOtpCode(e));
                                    }
                                }
                            }
                        }).execute();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create();

        showDialog(dialog);
    }

    /**
     * Used for the isQuickConnectFailed case: the error text is shown with no retry.
     */
    private void showDialogForErrorMessage(NotLoginException notLoginException) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.error)
                .setMessage(mMailPlusLoginExceptionInterpreter.interpretNotLoginExceptionForLong(notLoginException))
                .setPositiveButton(R.string.str_ok, (dialog1, which) -> {
                })
                .create();

        showDialog(dialog);
    }

    private void showDialog(Dialog dialog) {
        // Shared gate for every dialog in this class: showing a dialog on an activity that is
        // finishing or destroyed can throw, so the dialog is dropped and only logged.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            Log.d(LOG_TAG, "showDialog: activity is finishing or destroyed.");
            return;
        }

        dialog.show();
    }
}
