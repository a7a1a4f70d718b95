/*
 * Helps the user recover from a login failure stored on the mail work environment's connection
 * manager. fixLoginError reads that stored exception and opens one dialog based on its kind:
 * certificate mismatch, wrong password, OTP needed or wrong, QuickConnect failure, or a generic
 * relogin prompt. A confirmed dialog builds relogin data from the work environment, sometimes
 * adding a password, OTP code or trust flag, and passes it to a new SwitchAccountManager to
 * recover the connection. Its LoginHandler clears the stored exception on success. It reopens the
 * OTP or password dialog, or stores a new NotLoginException, on failure.
 */
package com.zalvono.dsmail.model.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.CertificateManageActivity;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.exception.MailPlusNotLoginException;
import com.zalvono.dsmail.net.interpreters.MailPlusLoginExceptionInterpreter;
import com.zalvono.dsmail.util.loginlogout.LoginExceptionUtil;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.work.WebApiExceptionConverter;
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment;
import com.zalvono.sylibx.login.interfaces.LoginHandler;
import com.zalvono.sylibx.login.model.AuthVo;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar;
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil;
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil;
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException;

import java.net.CookieHandler;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.GlobalScope;

public class NotLoginExceptionHelper {

  private static final String LOG_TAG = NotLoginExceptionHelper.class.getSimpleName();

  private FragmentActivity mActivity;
  /**
   * Keeps the trust-device checkbox choice across reopenings of the OTP dialog; fixLoginError
   * resets it to false.
   */
  private boolean mToTrustDevice = false;
  /**
   * A Handler built without a Looper binds to the constructing thread's Looper. The login
   * callbacks post their dialogs through it, so they appear on that thread.
   */
  private Handler mHandler = new Handler();
  private MailPlusLoginExceptionInterpreter mMailPlusLoginExceptionInterpreter;

  public NotLoginExceptionHelper(FragmentActivity usrActivity) {
    mActivity = usrActivity;
    mMailPlusLoginExceptionInterpreter = MailPlusLoginExceptionInterpreter.generateInstanceForReLogin(
            usrActivity);
  }

  public static NotLoginException getNotLoginException() {
    return StatusManager.getMailWorkEnvironmentInstance().getConnectionManager().getLoginException();
  }

  /**
   * Returns false for null and true for any MailPlusNotLoginException. Any other exception counts
   * only if auth is disabled or the failure is recoverable.
   */
  public static boolean isExceptionShouldLogout(NotLoginException exception) {
    if (exception == null) {
      return false;
    } else if (exception instanceof MailPlusNotLoginException) {
      return true;
    }

    return exception.isAuthDisabled() ||
            LoginExceptionUtil.isRecoverableException(exception);
  }

  public void fixLoginError() {
    mToTrustDevice = false;
    final NotLoginException exception = getNotLoginException();
    // With no stored exception there is nothing to fix, and no dialog opens.
    if (exception == null) return;

    // The checks run in order, so an exception that is both certificate-mismatched and auth-failed
    // gets only the certificate dialog.
    if (exception.isCertificateDiffer()) {
      showDialogForCertificateDiffer(exception);
    } else if (exception.isAuthFail()) {
      showDialogForUpdatePassword();
    } else if (exception.isOtpRequire() || exception.isOtpInvalid()) {
      // An OTP-required exception gets the "required" message, while an invalid code alone gets
      // the "incorrect" message.
      showDialogAndGetOtpCode(exception.isOtpRequire());
    } else if (exception.isQuickConnectFailed()) {
      showDialogForErrorMessage(exception);
    } else {
      showDialogForRelogin(exception);
    }
  }

  public void showDialogForCertificateDiffer(NotLoginException exception) {

    final Exception certificateException = exception.getCertificateException();

    // Trusting marks the certificate as trusted and retries login with fresh relogin data. Not
    // trusting only records the certificate error and never retries.
    final AbstractCertificateUtil.CallBack callBack = new AbstractCertificateUtil.CallBack() {
      final Context appContext = mActivity.getApplicationContext();
      final AppStateManager appStateManager = AppStateManager.getInstance();

      @Override
      public void trust() {
        Toast.makeText(appContext, R.string.certificate_tursted, Toast.LENGTH_SHORT).show();
        appStateManager.setAsTrustCertificate();
        final LoginData loginData = StatusManager.getMailWorkEnvironmentInstance().generateReLoginData();
        reLogin(loginData);
      }

      @Override
      public void unTrust() {
        appStateManager.setAsCertificateError();
      }
    };

    CertificateUtil.INSTANCE.handleCertificateError(certificateException, mActivity, callBack, CertificateManageActivity.class);
  }

  private void showDialogAndGetOtpCode(boolean isOtpRequire) {
    // The chosen string becomes the dialog message; the title is always login_title.
    int title = isOtpRequire ? R.string.error__login__otp_required__action :
            R.string.error__login__otp_incorrect__action;

    final RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
    final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
            .setTitle(R.string.login_title)
            .setMessage(title)
            .setView(R.layout.dialog_enter_otp)
            .setPositiveButton(R.string.login_title, (dialog, which) -> {
              Dialog dialogView = (Dialog) dialog;
              CheckBox trustDevice = dialogView.findViewById(R.id.trust_device);
              String otp = ((EditText) dialogView.findViewById(R.id.otp)).getText().toString();

              // Relogin data is regenerated on each click, then the typed OTP and the checkbox
              // state are set on it.
              LoginData reloginData = workEnvironment.generateReLoginData();
              reloginData.setOtpCode(otp);
              reloginData.setTrustDevice(trustDevice.isChecked());

              reLogin(reloginData);
            })
            .setNegativeButton(R.string.str_cancel, null).create();

    // Support for trusting the device is read once, when the dialog is built.
    final boolean showTrustDevice = workEnvironment.getConnectionConfig()
            .isSupportTrustDevice();
    // The dialog's views exist only after it is shown, so the checkbox is configured in the show
    // listener.
    alertDialog.setOnShowListener(dialogShow -> {
      CheckBox trustDevice = alertDialog.findViewById(R.id.trust_device);
      trustDevice.setVisibility(showTrustDevice ? View.VISIBLE : View.GONE);
      // Restores the earlier choice, so reopening the dialog after a wrong code keeps the box as
      // the user left it.
      trustDevice.setChecked(mToTrustDevice);
      trustDevice.setOnClickListener(v -> {
        if (v instanceof CheckBox) {
          mToTrustDevice = ((CheckBox) v).isChecked();
        }
      });
    });

    showDialog(alertDialog);
  }

  private void showDialogForUpdatePassword() {
    final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
            .setView(R.layout.dialog_enter_password)
            .setTitle(R.string.error)
            .setMessage(R.string.error__login__wrong_password__action)
            .setPositiveButton(R.string.login_title, (v, which) -> {
              final RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
              String password = ((EditText) ((Dialog) v).findViewById(R.id.syet_password))
                      .getText().toString();
              // The typed password is stored on the work environment first, and the relogin data
              // is generated afterwards.
              workEnvironment.updatePassword(password);
              final LoginData loginData = workEnvironment.generateReLoginData();
              reLogin(loginData);
            })
            .setNegativeButton(R.string.str_cancel, (v, which) -> {
            })
            .create();

    showDialog(alertDialog);
  }

  private void showDialogForRelogin(NotLoginException exception) {
    final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
            .setTitle(R.string.error)
            .setMessage(mMailPlusLoginExceptionInterpreter.interpreteNotLoginExceptionForLong(exception))
            .setPositiveButton(R.string.login_title, (v, which) -> {
              final RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
              final LoginData loginData = workEnvironment.generateReLoginData();
              reLogin(loginData);
            })
            .setNegativeButton(R.string.str_cancel, null)
            .create();

    showDialog(alertDialog);
  }

  /**
   * Starts an asynchronous reconnection whose outcome arrives only through getLoginHandler's
   * callbacks.
   */
  private void reLogin(LoginData loginData) {
    final RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();

    Context applicationContext = workEnvironment.getContext().getApplicationContext();
    CookieHandler cookieHandler = workEnvironment.getHttpClient().getCookieHandler();

    // Without a cookie handler the method returns silently, and no relogin is attempted.
    if (cookieHandler == null) {
      return;
    }

    // Wraps the HTTP client's cookie handler, so the new account manager works with the same
    // cookies as the client.
    SynoClearableCookieJar cookieJar = new SynoClearableCookieJar(cookieHandler);
    // GlobalScope is not tied to the activity, so recovery can continue after the activity goes
    // away.
    SwitchAccountManager switchAccountManager = new SwitchAccountManager(applicationContext, GlobalScope.INSTANCE, cookieJar, getLoginHandler());
    switchAccountManager.recoverConnection(loginData);
  }

  private LoginHandler getLoginHandler() {
    return new LoginHandler() {
      @Override
      public void onLoginSuccess(AuthVo authVo, LoginData loginData) {
        // Clearing the stored exception makes later fixLoginError and getNotLoginException calls
        // find nothing.
        StatusManager.getMailWorkEnvironmentInstance().getConnectionManager().clearLoginException();
      }

      @Override
      public void onLoginFail(Exception exception, LoginData loginData) {
        onLoginFail(exception);
      }

      @Override
      public void onOtpError(WebApiException exception, LoginData loginData, boolean requireOtp) {
        // Only the OTP-required error code reopens the dialog with the "required" message; any
        // other OTP error gets "incorrect".
        boolean needOtp = exception.getWebApiErrorCode() == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE;

        mHandler.post(() -> showDialogAndGetOtpCode(needOtp));
      }

      @Override
      public void onLoginCancel() {

      }

      @Override
      public void onSuggestConn(AuthVo authVo, LoginData loginData, String server) {

      }

      // Failures that are not WebApiException are ignored, and no dialog opens. A recoverable
      // failure reopens the password dialog; any other is converted and may be stored.
      void onLoginFail(Exception exception) {
        if (!(exception instanceof WebApiException)) {
          return;
        }

        WebApiException loginException = (WebApiException) exception;
        if (LoginExceptionUtil.isRecoverableException(loginException)) {
          mHandler.post(NotLoginExceptionHelper.this::showDialogForUpdatePassword);
        } else {
          setNotLoginExceptionIfNecessary(loginException);
        }
      }

      // Stores the converted exception only if it is a NotLoginException, so a later fixLoginError
      // call can pick it up.
      void setNotLoginExceptionIfNecessary(WebApiException webApiException) {
        Context applicationContext = mActivity.getApplicationContext();
        WebApiErrorException exception = WebApiExceptionConverter.toLoginWebApiErrorException(webApiException, applicationContext);
        if (!(exception instanceof NotLoginException)) {
          return;
        }

        NotLoginException loginException = (NotLoginException) exception;
        final RealWorkEnvironment workEnvironment = StatusManager.getMailWorkEnvironmentInstance();
        workEnvironment.getConnectionManager().setLoginException(loginException);
      }

      @Override
      public Object validateAfterAuthenticated(ConnectionManager connectionManager, LoginData loginData, Continuation<? super Unit> $completion) {
        return null;
      }

      @Override
      public void validateQueryAll(Map<String, ? extends ApiVo> map, LoginData loginData) {

      }
    };
  }

  private void showDialogForErrorMessage(NotLoginException exception) {
    final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
            .setTitle(R.string.error)
            .setMessage(mMailPlusLoginExceptionInterpreter.interpreteNotLoginExceptionForLong(exception))
            .setPositiveButton(R.string.str_ok, (v, which) -> {

            })
            .create();

    showDialog(alertDialog);
  }

  /**
   * Skips showing, with a debug log, when the activity is finishing or destroyed; every dialog in
   * this class goes through here.
   */
  private void showDialog(Dialog dialog) {
    if (mActivity.isFinishing() || mActivity.isDestroyed()) {
      Log.d(LOG_TAG, "showDialog: activity is finishing or destroyed.");
      return;
    }

    dialog.show();
  }
}
