/*
 * Turns a login failure into user feedback. Certificate host and trust errors go to
 * CertificateUtil, and trusting the certificate calls the re-login callback. Every other error
 * becomes a non-cancelable dialog whose message comes from getErrorMessage, optionally followed by
 * a tappable learn-more link. When the connection is marked invalid, the dialog offers to open the
 * new-connection screen prefilled from the failed LoginData. The two entry overloads feed into the
 * full showError.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack;
import com.zalvono.sylibx.login.ui.BaseLoginActivity;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiLoginException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.util.NetworkUtils;

import java.io.IOException;

public class LoginErrorUtil {

    /**
     * Target of the learn-more URLSpan appended by getAlertDialogBuilder.
     */
    private static final String LINK = "https://support.example/tutorial/remote-access";

    /**
     * Copies address, account, password and HTTPS flag from the history record into a LoginData; a
     * null record becomes null, and the new-connection screen then opens without extras.
     */
    public static void showErrorWithRecord(
            final Activity activity,
            final Throwable throwable,
            final boolean isQuickConnect,
            final boolean isInvalidConnection,
            final ReLoginCallBack loginHandler,
            final HistoryRecord record,
            final Class<? extends AbstractCertificateManageActivity> CertificateManageActivity,
            final Class<? extends BaseLoginActivity> NewConnectionActivity) {
        showError(activity, throwable, isQuickConnect, isInvalidConnection, loginHandler,
                record != null ? new LoginData.Companion.Builder()
                        .userInputAddress(record.getUserInputAddress())
                        .account(record.getAccount())
                        .password(record.getPassword())
                        .isHttps(record.isHttps())
                        .build() : null,
                CertificateManageActivity, NewConnectionActivity);
    }

    /**
     * With no re-login handler and no record, trusting a certificate triggers nothing, and editing
     * an invalid connection opens an empty form.
     */
    public static void showError(
            final Activity activity,
            final Throwable throwable,
            final boolean isQuickConnect,
            final boolean isInvalidConnection,
            final Class<? extends AbstractCertificateManageActivity> CertificateManageActivity,
            final Class<? extends BaseLoginActivity> NewConnectionActivity) {
        showError(activity, throwable, isQuickConnect, isInvalidConnection, null, null, CertificateManageActivity, NewConnectionActivity);
    }

    public static void showError(
                          final Activity activity,
                          final Throwable throwable,
                          final boolean isQuickConnect,
                          final boolean isInvalidConnection,
                          final ReLoginCallBack loginHandler,
                          final LoginData record,
                          final Class<? extends AbstractCertificateManageActivity> CertificateManageActivity,
                          final Class<? extends BaseLoginActivity> NewConnectionActivity){
        AlertDialog alertDialog;
        // A finishing activity gets no dialog, and the error is dropped.
        if (activity.isFinishing()) {
            return;
        } else if(throwable instanceof CertificateHostNotMatchException ||
                throwable instanceof CertificateUntrustedException ){
            // Certificate errors take a separate flow; the trust callback calls onReLogin only
            // when a handler was given, and declining does nothing.
            CertificateUtil.handleCertificateError(throwable, activity, new CertificateUtil.CallBack() {
                @Override
                public void trust() {
                    if(loginHandler != null) {
                        loginHandler.onReLogin();
                    }
                }
                @Override
                public void unTrust() { }
            }, CertificateManageActivity);
        } else {
            AlertDialog.Builder adb = getAlertDialogBuilder(activity, throwable, isQuickConnect);

            // An invalid connection gets an edit button that opens the new-connection screen with
            // record; cancel just dismisses the dialog.
            if(isInvalidConnection) {
                alertDialog = adb.setTitle(activity.getString(R.string.str_invalid_connection))
                                 .setPositiveButton(activity.getString(R.string.str_edit_connection), (dialogInterface, i) -> {
                                      if(i == DialogInterface.BUTTON_POSITIVE){
                                          ActivityUtil.navigateToNewConnectionActivity(activity, record, NewConnectionActivity);
                                      }
                                  })
                                  .setNegativeButton(activity.getString(R.string.str_cancel), null)
                                  .create();
            }
            else {
                // Any other error gets a plain OK that only dismisses the dialog.
                alertDialog = adb.setTitle(R.string.error)
                                 .setPositiveButton(R.string.str_ok, null)
                                 .create();
            }

            final AlertDialog _alertDialog = alertDialog;
            // The message TextView exists only once the dialog is shown, so LinkMovementMethod is
            // set here; without it the learn-more URLSpan would not react to taps.
            alertDialog.setOnShowListener(dialogInterface -> {
                View messageView = _alertDialog.findViewById(android.R.id.message);
                if(messageView instanceof TextView){
                    ((TextView) messageView).setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Builds the message from getErrorMessage and makes the dialog non-cancelable, so it closes
     * only through its buttons.
     */
    private static AlertDialog.Builder getAlertDialogBuilder(Activity activity, Throwable throwable, boolean isQuickConnect) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setCancelable(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spannableNorm = new SpannableString(getErrorMessage(activity, throwable, isQuickConnect));
        ssb.append(spannableNorm);
        // Example: being online, not in quick connect mode, with an IOException adds the link;
        // being offline or in quick connect mode shows the message alone.
        if(showLearnMoreQC(activity, throwable, isQuickConnect)) {
            String learnMoreStr = "\n" + activity.getString(R.string.str_learn_more);
            Spannable spannableURL = new SpannableString("\n" + activity.getString(R.string.str_learn_more));
            // The span covers the whole appended text, leading newline included; its length is
            // taken from an identical string built just above.
            spannableURL.setSpan(new URLSpan(LINK), 0, learnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableURL);
        }

        adb.setMessage(ssb);
        return adb;
    }

    private static boolean showLearnMoreQC(Context context, Throwable throwable, boolean isQuickConnect) {
        return NetworkUtils.isNetworkConnected(context) && !isQuickConnect && throwable instanceof IOException;
    }

    /**
     * Starts from the generic network failure text and replaces it at most once. Being offline
     * wins over every exception type; otherwise the first matching type decides.
     */
    private static String getErrorMessage(Context context, Throwable throwable, boolean isQuickConnect) {

        String msg = context.getString(R.string.error_connect_fail_network);

        if(!NetworkUtils.isNetworkConnected(context)) {
            msg = context.getString(R.string.error_connect_fail_offline);
        } else if(throwable instanceof WebApiLoginException) {
            // The exception picks the string resource itself, depending on quick connect.
            msg = context.getString(((WebApiLoginException) throwable).getResId(isQuickConnect));
        } else if (throwable instanceof com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException) {
            // This WebApiException is the switchaccount one, named in full; its error code renders
            // its own text for the quick connect or plain case.
            msg = ((com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException) throwable).getWebApiErrorCode().toString(context, isQuickConnect);
        } else if(throwable instanceof RelayException) {
            RelayException relayException = (RelayException) throwable;

            // Errno 19, 100 and 4 each select their own message; any other errno keeps the generic
            // network text.
            if (relayException.getErrno() == 19) {
                msg = context.getString(R.string.error_tunnel_disabled);
            } else if (relayException.getErrno() == 100) {
                msg = context.getString(R.string.error_connect_fail_relay_ds_offline);
            } else if(relayException.getErrno() == 4){
                msg = context.getString(R.string.error_connect_fail_relay_qc_id_fail);
            }
        }
        return msg;
    }
}
