/*
 * Manual login form with address, account, password and an HTTPS checkbox. onCreate inflates and
 * binds the layout, attaches the address focus and text-change helpers, and prefills address and
 * account from the intent extras "user_input_address" and "account". The login button turns the
 * field values into a HistoryRecord and passes it to the base onClickLogin, which validates it,
 * connects and shows errors.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.ComponentId;
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginUIUtil;
import com.zalvono.sylib.uiguideline.widget.LoginView;

public abstract class AbstractLoginActivity extends AbstractBaseLoginActivity {
    protected TextView mAddressText;
    protected TextView mAccountText;
    protected EditText mPasswordText;
    protected CheckBox mHttpsBox;
    private LoginView mLoginView;

    /**
     * Overridable, but the layout must inflate to a LoginView or initView throws.
     */
    public int getLoginViewResourceId() {
        return R.layout.activity_login_sa;
    }

    public abstract int getAppLogoDrawable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void onShowHelp(View view) {

    }

    @Override
    public final boolean canEditConnectionIfLoginFail() {
        return false;
    }

    private void initView() {
        final View loginView = View.inflate(this, getLoginViewResourceId(), null);
        if (!(loginView instanceof LoginView)) {
            throw new RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.LoginView");
        }

        mLoginView = ((LoginView) loginView);
        mLoginView.setImageViewAppLogo(ContextCompat.getDrawable(this, getAppLogoDrawable()));
        setContentView(mLoginView);

        ComponentId.checkUiComponents(mLoginView);

        mAddressText = (TextView) ComponentId.ADDRESS.findView(mLoginView);
        mAccountText = (TextView) ComponentId.ACCOUNT.findView(mLoginView);
        mPasswordText = (EditText) ComponentId.PASSWORD.findView(mLoginView);
        mHttpsBox = (CheckBox) ComponentId.HTTPS.findView(mLoginView);
        // HTTPS starts checked; the address focus handler below receives the checkbox and may
        // change it.
        mHttpsBox.setChecked(true);

        View loginButton = ComponentId.LOGIN.findView(mLoginView);
        View switchButton = ComponentId.SWITCH.findView(mLoginView);

        mAddressText.setOnFocusChangeListener((v, hasFocus) -> {
            // Runs only when the address field loses focus, not when it gains it.
            if (!hasFocus) {
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox);
            }
        });

        LoginUIUtil loginUIUtil = new LoginUIUtil();
        // The helper gets the address and account fields together with the login button.
        loginUIUtil.setTextChangeListener(mAddressText, mAccountText, loginButton);
        fillLoginDataFromRecord();

        loginButton.setOnClickListener(v -> onClickLogin());
        switchButton.setOnClickListener(v -> onClickSwitchAccount());
    }

    private void fillLoginDataFromRecord() {
        Intent intent = getIntent();
        // Without an intent the fields keep their layout defaults.
        if (intent == null) {
            return;
        }
        String address = intent.getStringExtra("user_input_address");
        // A missing or empty extra leaves the field untouched.
        if (!TextUtils.isEmpty(address)) {
            mAddressText.setText(address);
        }

        String account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            mAccountText.setText(account);
        }
    }

    private void onClickLogin() {
        // Address and account are trimmed, so "  nas.local " becomes "nas.local". The password is
        // not trimmed, so its spaces are kept.
        String userInputAddress = mAddressText.getText().toString().trim();
        String account = mAccountText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        boolean isHttps = mHttpsBox.isChecked();

        HistoryRecord record = new HistoryRecord(userInputAddress, account, password,
                isHttps, LoginCommon.getSynoService(getPackageName()));
        onClickLogin(record);
    }

    private void onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(this, getActivityCallBack().getAllConnectionActivityClass());
    }

    /**
     * These getters need initView to have run, since mLoginView is assigned there.
     */
    protected ImageView getSettingView() {
        return mLoginView.getSetting();
    }

    protected TextView getOfflineView() {
        return mLoginView.getOffline();
    }

    protected ImageView getHelpView() {
        return mLoginView.getHelp();
    }
}
