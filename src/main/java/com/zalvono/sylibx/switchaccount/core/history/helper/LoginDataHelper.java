/*
 * Bridges login results and the saved history. It writes a successful login into the shared
 * history, and it checks whether the current connection still has both a stored cookie and a
 * history entry. When either is gone, a non-cancelable alert appears; its OK button runs the
 * optional logout callback and then leaves through ActivityUtil. It goes either to the history
 * login and login screens or to a single login portal, depending on which overload was called.
 */
package com.zalvono.sylibx.switchaccount.core.history.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.login.ui.BaseLoginActivity;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;

import okhttp3.HttpUrl;

public class LoginDataHelper {
    /**
     * Should save data when login successfully
     *
     * @return true if address and account are present and the record was saved
     */
    public static boolean saveLoginDataToHistory(LoginData loginData, LoginCommon.SynoService service, Context context) {
        boolean isSuccess = false;
        // TextUtils.isEmpty treats null and "" alike, so a login missing either value saves
        // nothing and returns false.
        if (!TextUtils.isEmpty(loginData.getUserInputAddress()) && !TextUtils.isEmpty(loginData.getAccount())) {
            ShareHistoryManager historyManager = ShareHistoryManager.getInstance(context);
            HttpUrl url = loginData.getBaseUrl();
            boolean isHttps = url == null ? loginData.isHttps() : url.isHttps();
            historyManager.saveHistory(
                    new HistoryRecord(loginData.getUserInputAddress(), loginData.getAccount(),
                            loginData.getPassword(), isHttps, service));
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Lets the caller clear its own session before the alert navigates away; it is invoked only
     * from the alert's OK button.
     */
    public interface CallBack {
        void doLogoutCurrent();
    }

    /**
     * Shows a logout alert when the current login data is no longer valid.
     */
    public static void checkCurrentLoginData(final LoginData loginData, final Activity currentActivity,
                                             final Class<? extends Activity> HistoryLoginActivityClass,
                                             final Class<? extends BaseLoginActivity> LoginActivityClass,
                                             final CallBack callback) {
        Context appContext = currentActivity.getApplicationContext();
        // LoginData is passed where a ConnectionInfoProvider is expected, so one validity rule
        // serves both overloads.
        if (!LoginDataHelper.isConnectionInfoValid(loginData, appContext)) {
            showCurrentIsLogoutAlertDialog(currentActivity, callback, HistoryLoginActivityClass, LoginActivityClass);
        }
    }

    /**
     * Same check, for apps whose only login entry is the login portal.
     */
    public static void checkCurrentLoginData(final ConnectionInfoProvider loginData, final Activity currentActivity,
                                             final Class<? extends Activity> LoginPortalActivityClass,
                                             final CallBack callback) {
        Context appContext = currentActivity.getApplicationContext();
        if (!LoginDataHelper.isConnectionInfoValid(loginData, appContext)) {
            showCurrentIsLogoutAlertDialog(currentActivity, callback, LoginPortalActivityClass);
        }
    }

    /**
     * Check current login data valid, both cookie manager and history manager contain this login data
     */
    public static boolean isConnectionInfoValid(ConnectionInfoProvider connectionInfo, Context context) {
        boolean isValid = false;
        // A null account or address counts as invalid without querying either manager; an empty
        // string is not rejected here.
        if (connectionInfo.getAccount() != null && connectionInfo.getUserInputAddress() != null) {
            CookieManager cookieManager = CookieManager.getInstance(context);
            ShareHistoryManager historyManager = ShareHistoryManager.getInstance(context);

            // Both stores must hold the connection, so a history entry whose cookie was dropped,
            // or a cookie with no history entry, is reported invalid.
            isValid = cookieManager.getCookieData(connectionInfo) != null
                    && historyManager.getHistory(connectionInfo) != null;
        }
        return isValid;
    }

    /**
     * Same alert, leaving for the login portal.
     */
    private static void showCurrentIsLogoutAlertDialog(final Activity currentActivity, final CallBack callback,
                                                       final Class<? extends Activity> LoginPortalActivityClass) {
        String message = currentActivity.getString(R.string.str_current_account_is_removed);
        // The dialog is not cancelable, so back presses and outside taps cannot dismiss it; OK is
        // the only way out.
        new AlertDialog.Builder(currentActivity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before navigation so the caller's cleanup happens
                        // first; a null callback is skipped.
                        if (callback != null) {
                            callback.doLogoutCurrent();
                        }
                        ActivityUtil.navigateWhenLogout(currentActivity, LoginPortalActivityClass);
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Show alert that the current account has been removed
     *
     * @param currentActivity current Activity
     * @param callback do something before logout, may be null
     */
    private static void showCurrentIsLogoutAlertDialog(final Activity currentActivity, final CallBack callback,
                                                       final Class<? extends Activity> HistoryLoginActivityClass,
                                                       final Class<? extends BaseLoginActivity> LoginActivityClass) {
        String message = currentActivity.getString(R.string.str_current_account_is_removed);
        new AlertDialog.Builder(currentActivity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the portal variant: caller cleanup first, then navigation
                        // that receives both activity classes.
                        if (callback != null) {
                            callback.doLogoutCurrent();
                        }
                        // navigate to history login page
                        ActivityUtil.navigateWhenLogout(currentActivity, HistoryLoginActivityClass, LoginActivityClass);
                    }
                }).setCancelable(false)
                .show();
    }
}
