/*
 * Shows the recommended saved connection and lets the user log in with it or open the connection
 * list. onCreate inflates and binds the layout. Each onResume reloads the recommended record from
 * ShareHistoryManager and redirects to the login activity when there is none or it has no
 * password. The login button copies the shown record, adding the service name for this package,
 * and hands it to the base onClickLogin, which runs the connection and error handling.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.ComponentId;
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil;
import com.zalvono.sylib.uiguideline.widget.HistoryLoginView;

public abstract class AbstractHistoryLoginActivity extends AbstractBaseLoginActivity {
    protected TextView mAddressText;
    protected TextView mAccountText;
    private HistoryLoginView mHistoryLoginView;

    /**
     * Overridable, but the layout must inflate to a HistoryLoginView or initView throws.
     */
    public int getHistoryLoginViewResourceId() {
        return R.layout.activity_history_login_sa;
    }

    public abstract int getAppLogoDrawable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up changes made on other screens, such as a switched
        // account.
        super.onResume();
        getHistoryData();
    }

    protected void onShowHelp(View view) {

    }

    /**
     * Final true: failures on this page let the error helper offer to edit the connection.
     */
    @Override
    public final boolean canEditConnectionIfLoginFail() {
        return true;
    }

    private void getHistoryData() {
        HistoryRecord historyRecord = ShareHistoryManager.getInstance(getApplicationContext()).getRecommendHistory();
        // A null password counts as no saved login. The redirect passes the record, which may be
        // null, to the login activity.
        if (historyRecord == null || historyRecord.getPassword() == null) {
            ActivityUtil.navigateToLoginActivity(this, getActivityCallBack().getLoginActivityClass(), historyRecord);
            return;
        }

        mHistoryRecord = historyRecord;
        mAddressText.setText(historyRecord.getUserInputAddress());
        String account = historyRecord.getAccount();
        if (historyRecord.isHttps()) {
            // Example: account "admin" over HTTPS is shown as "admin (" plus the localized
            // encrypted-connection string plus ")".
            account = account + " (" + getString(R.string.str_encrypted_connection) + ")";
        }
        mAccountText.setText(account);
        KeyboardUtil.hideKeyboard(mAddressText);
    }

    private void initView() {
        final View loginView = View.inflate(this, getHistoryLoginViewResourceId(), null);
        if (!(loginView instanceof HistoryLoginView)) {
            throw new RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.HistoryLoginView");
        }

        mHistoryLoginView = ((HistoryLoginView) loginView);
        mHistoryLoginView.setImageViewAppLogo(ContextCompat.getDrawable(this, getAppLogoDrawable()));
        setContentView(mHistoryLoginView);

        // HTTPS and PASSWORD are passed here; this page never looks those views up.
        ComponentId.checkUiComponents(mHistoryLoginView, ComponentId.HTTPS, ComponentId.PASSWORD);

        mAddressText = (TextView) ComponentId.ADDRESS.findView(mHistoryLoginView);
        mAccountText = (TextView) ComponentId.ACCOUNT.findView(mHistoryLoginView);

        View loginButton = ComponentId.LOGIN.findView(mHistoryLoginView);
        View switchButton = ComponentId.SWITCH.findView(mHistoryLoginView);

        // The lambdas call the private no-argument onClickLogin, which then calls the protected
        // overload with a record.
        loginButton.setOnClickListener(v -> onClickLogin());
        switchButton.setOnClickListener(v -> onClickSwitchAccount());
    }

    private void onClickLogin() {
        // Guards against a click before onResume has loaded a record, or a record with an empty
        // address or account.
        if (mHistoryRecord == null
                || TextUtils.isEmpty(mHistoryRecord.getUserInputAddress())
                || TextUtils.isEmpty(mHistoryRecord.getAccount())) {
            return;
        }

        String password = mHistoryRecord.getPassword();
        // The new record keeps address, account, password and HTTPS from the stored one and takes
        // the service name from this package.
        HistoryRecord record = new HistoryRecord(
                mHistoryRecord.getUserInputAddress(), mHistoryRecord.getAccount(),
                password, mHistoryRecord.isHttps(), LoginCommon.getSynoService(getPackageName()));
        onClickLogin(record);
    }

    private void onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(this, getActivityCallBack().getAllConnectionActivityClass());
    }

    /**
     * These getters need initView to have run, since mHistoryLoginView is assigned there.
     */
    protected ImageView getSettingView() {
        return mHistoryLoginView.getSetting();
    }

    protected TextView getOfflineView() {
        return mHistoryLoginView.getOffline();
    }

    protected ImageView getHelpView() {
        return mHistoryLoginView.getHelp();
    }
}
