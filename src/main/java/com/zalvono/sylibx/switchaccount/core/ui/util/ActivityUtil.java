/*
 * Static helpers move the user between login-related screens, each taking the concrete Activity
 * class to open as a parameter. The logout path asks ShareHistoryManager for a recommended history
 * record and opens either the history login screen or an empty login form. Those screens and the
 * login portal are opened only after finishAffinity closes the caller and the activities below it
 * that share its affinity. The connection list, certificate and new-connection openers instead
 * stack on top of the caller. The two dialogs show a non-cancelable account-left error whose OK
 * button runs a logout path unless the activity was destroyed meanwhile.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.login.util.Common;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity;
import com.zalvono.sylibx.login.ui.BaseLoginActivity;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;

public class ActivityUtil {

    /**
     * Lets Kotlin-style callers write ActivityUtil.INSTANCE; the methods stay static.
     */
    public static final ActivityUtil INSTANCE = new ActivityUtil();

    /**
     * Shows a non-cancelable error saying the current account has left; it closes only through OK,
     * which then runs the history-based logout path.
     */
    public static void showCurrentIsLeavedAlertDialog(final Activity activity, final Class<? extends Activity> HistoryLoginActivity,
                                                                                final Class<? extends BaseLoginActivity> LoginActivity) {
        // The application context only fetches the message text; the builder needs the activity
        // itself to host the dialog window.
        Context context = activity.getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error)
               .setMessage(context.getString(R.string.str_current_account_is_leaved))
               .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       // OK may be tapped after the activity has been destroyed, and then no
                       // navigation happens.
                       if(!activity.isDestroyed()){
                           navigateWhenLogout(activity, HistoryLoginActivity, LoginActivity);
                       }
                   }
               })
               .setCancelable(false)
               .show();
    }

    /**
     * Same dialog, for apps whose only login entry is the login portal.
     */
    public static void showCurrentIsLeavedAlertDialog(final Activity activity, final Class<? extends Activity> LoginPortalActivity) {
        Context context = activity.getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error)
               .setMessage(context.getString(R.string.str_current_account_is_leaved))
               .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       // Same destroyed check as the three-argument dialog, leading to the portal
                       // path.
                       if(!activity.isDestroyed()){
                           navigateWhenLogout(activity, LoginPortalActivity);
                       }
                   }
               })
               .setCancelable(false)
               .show();
    }

    /**
     * The login portal lists the history itself, so it is the only place to go after logout.
     */
    public static void navigateWhenLogout(Activity activity, Class<? extends Activity> LoginPortalActivity) {
        navigateToLoginPortalActivity(activity, LoginPortalActivity);
    }

    /**
     * Clears the task the same way as navigateToLoginActivity before showing the login portal.
     */
    public static void navigateToLoginPortalActivity(Activity activity, Class<? extends Activity> LoginPortalActivity) {
        // A null activity or class makes this a no-op. Calling startActivity after finishAffinity
        // still works, because the finishing activity can still launch the portal.
        if(activity == null || LoginPortalActivity == null) return;
        ActivityCompat.finishAffinity(activity);
        activity.startActivity(new Intent(activity, LoginPortalActivity));
    }

    /**
     * activity must be non-null here, since it is read before any null check. A recommended
     * history record sends the user to the history login screen; without one they get an empty
     * login form.
     */
    public static void navigateWhenLogout(Activity activity,
                                          Class<? extends Activity> HistoryLoginActivity,
                                          Class<? extends BaseLoginActivity> LoginActivity) {
        ShareHistoryManager shareHistoryManager = ShareHistoryManager.getInstance(activity.getApplicationContext());
        HistoryRecord recommendHistory = shareHistoryManager.getRecommendHistory();
        if(recommendHistory != null) {
            navigateToHistoryLoginActivity(activity, HistoryLoginActivity);
        } else {
            // Passing a null record means no address or account extras are added.
            navigateToLoginActivity(activity, LoginActivity, null);
        }
    }

    /**
     * Clears the activities with this affinity, then opens the login form; a record's address and
     * account go in under the Common keys.
     */
    public static void navigateToLoginActivity(Activity activity,
                                               Class<? extends BaseLoginActivity> LoginActivity,
                                               HistoryRecord record) {
        if(activity == null || LoginActivity == null) return;
        ActivityCompat.finishAffinity(activity);
        Intent intent = new Intent(activity, LoginActivity);
        if(record!= null) {
            intent.putExtra(Common.ARGS_USER_INPUT_ADDRESS, record.getUserInputAddress());
            intent.putExtra(Common.ARGS_ACCOUNT, record.getAccount());
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the login form prefilled with the connection of loginData (address, account, HTTPS),
     * for example to edit the connection of an expired session. With isClearTask the task is
     * finished first, as in the other login navigators.
     */
    public static void navigateToLoginActivity(Activity activity,
                                               com.zalvono.sylibx.login.model.LoginData loginData,
                                               Class<? extends BaseLoginActivity> LoginActivity,
                                               boolean isClearTask) {
        if(activity == null || LoginActivity == null) return;
        // Without isClearTask the login form is stacked on top of the caller, which stays open.
        if(isClearTask) {
            ActivityCompat.finishAffinity(activity);
        }
        Intent intent = new Intent(activity, LoginActivity);
        if(loginData != null) {
            intent.putExtra(Common.ARGS_USER_INPUT_ADDRESS, loginData.getUserInputAddress());
            intent.putExtra(Common.ARGS_ACCOUNT, loginData.getAccount());
            // Unlike the HistoryRecord overload, this also carries the HTTPS flag, under the key
            // BaseLoginActivity defines.
            intent.putExtra(BaseLoginActivity.ARGS_IS_HTTPS, loginData.isHttps());
        }
        activity.startActivity(intent);
    }

    /**
     * Used only by navigateWhenLogout; it clears the task the same way before opening the history
     * screen.
     */
    private static void navigateToHistoryLoginActivity(Activity activity, Class<? extends Activity> HistoryLoginActivity) {
        if(activity == null || HistoryLoginActivity == null) return;
        ActivityCompat.finishAffinity(activity);
        activity.startActivity(new Intent(activity, HistoryLoginActivity));
    }

    /**
     * These openers do not call finishAffinity, so the new screen goes on top of the caller.
     */
    public static void navigateToAllConnectionActivity(Activity activity, Class<? extends AbstractAllConnectionActivity> AllConnectionActivity) {
        if(activity == null || AllConnectionActivity == null) return;
        activity.startActivity(new Intent(activity, AllConnectionActivity));
    }

    public static void navigateToCertificateManageActivity(Activity activity, Class<? extends AbstractCertificateManageActivity> CertificateManageActivity) {
        if(activity == null || CertificateManageActivity == null) return;
        activity.startActivity(new Intent(activity, CertificateManageActivity));
    }

    /**
     * Extras go in a Bundle under the keys address, account, password and isHttps, not the Common
     * keys the login navigators use. An empty address or account is left out, but password is left
     * out only when null, so an empty password still goes in. isHttps is always set once a record
     * is given.
     */
    public static void navigateToNewConnectionActivity(Activity activity, HistoryRecord record, Class<? extends BaseLoginActivity> NewConnectionActivity) {
        if(activity == null || NewConnectionActivity == null) return;
        Intent intent = new Intent(activity, NewConnectionActivity);

        if(record != null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(record.getUserInputAddress())) {
                bundle.putString("address", record.getUserInputAddress());
            }
            if (!TextUtils.isEmpty(record.getAccount())) {
                bundle.putString("account", record.getAccount());
            }
            if (record.getPassword() != null) {
                bundle.putString("password", record.getPassword());
            }
            bundle.putBoolean("isHttps", record.isHttps());
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Same extras as the HistoryRecord overload, read from a LoginData; LoginErrorUtil builds such
     * a LoginData from a HistoryRecord before opening this screen.
     */
    public static void navigateToNewConnectionActivity(Activity activity, LoginData record, Class<? extends BaseLoginActivity> NewConnectionActivity) {
        if(activity == null || NewConnectionActivity == null) return;
        Intent intent = new Intent(activity, NewConnectionActivity);

        if(record != null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(record.getUserInputAddress())) {
                bundle.putString("address", record.getUserInputAddress());
            }
            if (!TextUtils.isEmpty(record.getAccount())) {
                bundle.putString("account", record.getAccount());
            }
            if (record.getPassword() != null) {
                bundle.putString("password", record.getPassword());
            }
            bundle.putBoolean("isHttps", record.isHttps());
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
