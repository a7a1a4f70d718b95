/*
 * Provides the base screen for typing a server address, account and password and opening a new
 * connection with them. onCreate builds the connection manager, progress dialog manager and
 * handler, then wires the views and pre-fills them from the launching intent's extras. A login
 * click packs the fields into a HistoryRecord, checks it, keeps it in mHistoryRecord and starts
 * the connection behind a progress dialog. The connection manager's callbacks later hide the
 * dialog and show errors, and onReLogin replays the kept record. A stored password is never shown:
 * the field holds a placeholder, and the real value is read back from the intent at login.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.login.interfaces.LoginHandler;
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager;
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.ui.widget.RightDrawableOnTouchListener;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.DialogUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginUIUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

public abstract class AbstractNewConnectionActivity extends AppCompatActivity implements SwitchAccountManager.CallBack, ReLoginCallBack {
    private static final int DELAY = 100;
    private static final int SCROLL_OFFSET = 350;

    /**
     * The password field is filled with DUMMY_PASSWORD, eight copies of this character, when the
     * intent carries a password; getPassword treats an exact match as "password unchanged".
     */
    private static final String DUMMY_PASSWORD_CHAR= "\u200B";
    private static final String DUMMY_PASSWORD = new String(new char[8]).replace("\0", DUMMY_PASSWORD_CHAR);

    private SwitchAccountManager mSwitchAccountManager;
    private LoginHandler mHandler;
    /**
     * Holds the record of the login in progress; onFail reports errors against it and onReLogin
     * replays it, and onCancel sets it back to null.
     */
    protected HistoryRecord mHistoryRecord;
    protected EditText mAddressText, mAccountText, mPasswordText;
    protected CheckBox mHttpsBox;
    protected ProgressDialogManager mProgressDialogManager;
    /**
     * Optional subclass hook, run after the connection manager has been released when the user
     * cancels the progress dialog.
     */
    private DialogInterface.OnCancelListener mDialogCancelListener;

    protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener listener) {
        mDialogCancelListener = listener;
    }

    /**
     * Subclasses may override this to inflate a different input layout into login_field_container.
     */
    public int getLoginInputFieldResourceId() {
        return R.layout.template_new_connection_login_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwitchAccountManager = new SwitchAccountManager(this, this);
        mProgressDialogManager = new ProgressDialogManager(this);
        mHandler = new LoginHandler(this);
        // The cancel listener is set before any login can show the dialog, so cancelling always
        // releases the connection manager.
        initProgressDialogCancelListener();
        initView();
        fillData();
    }

    private void initProgressDialogCancelListener() {
        mProgressDialogManager.setProgressDialogCancelListener(dialogInterface -> {
            if (mSwitchAccountManager != null) {
                mSwitchAccountManager.release();
            }
            if (mDialogCancelListener != null) {
                mDialogCancelListener.onCancel(dialogInterface);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialogManager != null) {
            mProgressDialogManager.release();
        }
        if (mSwitchAccountManager != null) {
            mSwitchAccountManager.release();
        }
    }

    /**
     * If the field still holds exactly the placeholder, the user has not touched it, so the real
     * password comes from the intent's "password" extra; otherwise the typed text is used as is,
     * including an empty string.
     */
    private String getPassword() {
        String password = mPasswordText.getText().toString();
        if (DUMMY_PASSWORD.equals(password)) {
            password = getIntent().getStringExtra("password");
        }
        return password;
    }

    private void onClickLogin() {
        // Address and account are trimmed, but the password is not.
        String address = mAddressText.getText().toString().trim();
        String account = mAccountText.getText().toString().trim();
        String password = getPassword();
        boolean https = mHttpsBox.isChecked();
        HistoryRecord record = new HistoryRecord(address, account, password, https, LoginCommon.getSynoService(getPackageName()));

        onClickLogin(record);
    }

    protected void onClickLogin(HistoryRecord record) {
        // An empty address or account makes the click do nothing at all; an empty password is
        // still allowed through.
        if (TextUtils.isEmpty(record.getUserInputAddress()) || TextUtils.isEmpty(record.getAccount())) {
            return;
        }

        // A record that yields no candidate URL is rejected with a dialog before any state
        // changes, so mHistoryRecord keeps its previous value.
        if (mSwitchAccountManager.getPossibleUrlList(record).size() == 0) {
            DialogUtil.showInValidUrlDialog(this);
            return;
        }

        // The record is stored before the connection starts, so that the onFail and onReLogin
        // callbacks can use it.
        mHistoryRecord = record;
        CertificateStorageManager.setIsLegalCertificate(true);
        mProgressDialogManager.showProgressDialog();
        mSwitchAccountManager.createNewConnection(record);
    }
    // ======================================================
    // SwitchAccountManager.CallBack
    // ======================================================
    @Override
    public void onCancel() {
        // Clearing the record means a later onReLogin does nothing for a cancelled attempt.
        mHistoryRecord = null;
        mProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFail(Throwable e, boolean showRetryButton) {
        mProgressDialogManager.hideProgressDialog();
        LoginErrorUtil.showErrorWithRecord(this, e, showRetryButton, false, mHandler,
                mHistoryRecord,
                getActivityCallBack().getCertificateManageActivityClass(),
                getActivityCallBack().getNewConnectionActivityClass());
    }

    @Override
    public void doShowCurrentIsLeavedAlertDialog() {
        // The progress dialog manager is released here rather than just hidden before the alert is
        // shown.
        mProgressDialogManager.release();
        ActivityUtil.showCurrentIsLeavedAlertDialog(this,
                getActivityCallBack().getHistoryLoginActivityClass(),
                getActivityCallBack().getLoginActivityClass());
    }

    // ======================================================
    // ReLoginCallBack
    // ======================================================
    @Override
    public void onReLogin() {
        // A retry re-runs every check in onClickLogin on the same record.
        if (mHistoryRecord != null) {
            onClickLogin(mHistoryRecord);
        }
    }

    // ======================================================
    // private method
    // ======================================================
    private void initView() {
        setContentView(R.layout.template_new_connection_login);
        ViewGroup content = findViewById(com.zalvono.uiguideline.R.id.login_field_container);
        if (content != null) {
            // The input layout is inflated into the container only if the template provides it;
            // the findViewById calls below expect those fields to exist.
            LayoutInflater.from(getBaseContext()).inflate(getLoginInputFieldResourceId(), content);
        }

        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationOnClickListener(view -> {
            View rootView = view.getRootView();
            // A back key down/up pair is sent to the root view, so the toolbar arrow goes through
            // the same key handling as the hardware back button.
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });

        View btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> onClickLogin());

        mAddressText = findViewById(R.id.login_field_address);
        mAccountText = findViewById(R.id.login_field_account);
        mPasswordText = findViewById(R.id.login_field_password);
        mAddressText.addTextChangedListener(getEditTextWatcher(mAddressText));
        mAccountText.addTextChangedListener(getEditTextWatcher(mAccountText));
        // Each field shows its clear icon only while it has text, and the touch listener below
        // empties the field when that icon is used.
        mPasswordText.addTextChangedListener(getEditTextWatcher(mPasswordText));

        mAddressText.setOnTouchListener(getViewTouchListener(mAddressText));
        mAccountText.setOnTouchListener(getViewTouchListener(mAccountText));
        mPasswordText.setOnTouchListener(getViewTouchListener(mPasswordText));


        mHttpsBox = findViewById(R.id.login_field_https_checkbox);
        // The intent's "isHttps" extra may override this default in fillData.
        mHttpsBox.setChecked(true); //預設intsall為true(https)

        mAddressText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // When the address field loses focus, SynoURL may adjust the address text and the
                // HTTPS box together.
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox);
            }
        });

        LoginUIUtil loginUIUtil = new LoginUIUtil();
        loginUIUtil.setTextChangeListener(mAddressText, mAccountText, btnLogin);

        // This must run after mPasswordText is assigned, because it sets the password field's
        // focus listener.
        scrollLayoutViewBeforeN();
    }

    private View.OnTouchListener getViewTouchListener(TextView textView) {
        return new RightDrawableOnTouchListener(textView) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                // 使用者點選後的動作
                textView.setText("");
                // Focus is cleared as well as the text.
                textView.clearFocus();
                return false;
            }
        };
    }

    /**
     * This watcher is added only after the placeholder has been set, so the placeholder itself
     * does not trigger it; the first real edit does.
     */
    private TextWatcher mDummyPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            clearDummyPassword(editable);
        }
    };

    private void clearDummyPassword(Editable editable) {
        // need to prevent of the call of the clearDummyPassword during onTextChanged method
        mPasswordText.removeTextChangedListener(mDummyPasswordTextWatcher);

        String text = editable.toString();
        if (text.contains(DUMMY_PASSWORD_CHAR)) {
            // Removing every placeholder character keeps only what the user typed. For example,
            // typing "a" after the placeholder leaves "a" in the field.
            mPasswordText.setText(text.replaceAll(DUMMY_PASSWORD_CHAR, ""));
        }
        if (mPasswordText.hasFocus()) {
            // setText puts the cursor at the start, so it is moved back to the end while the user
            // is typing.
            mPasswordText.setSelection(mPasswordText.getText().length());
        }
    }

    private TextWatcher getEditTextWatcher(final TextView textView) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_input_clear, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };
    }

    private void scrollLayoutViewBeforeN() {
        // This applies on API level 24 and below, which includes N itself. Focusing the password
        // field scrolls the form up by SCROLL_OFFSET pixels, and leaving it scrolls back to the
        // top.
        if (Build.VERSION.SDK_INT <= 24) {
            final ScrollView scrollView = findViewById(R.id.scrollView);
            mPasswordText.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    scrollView.smoothScrollTo(0, SCROLL_OFFSET);
                } else {
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }

    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            // With no extras, only the keyboard is shown. The DELAY ms post lets the layout settle
            // before the address field asks for it.
            new Handler().postDelayed(() -> KeyboardUtil.showKeyboard(mAddressText), DELAY);
            return;
        }

        if (bundle.containsKey("isHttps")) {
            mHttpsBox.setChecked(bundle.getBoolean("isHttps"));
        }

        if (bundle.containsKey("password")) {
            // Only the placeholder is shown; the real password stays in the intent until
            // getPassword reads it.
            mPasswordText.setText(DUMMY_PASSWORD);
            mPasswordText.addTextChangedListener(mDummyPasswordTextWatcher);
        }

        // Empty account or address extras are ignored, so the fields keep their current text.
        if (bundle.containsKey("account") && !TextUtils.isEmpty(bundle.getString("account"))) {
            mAccountText.setText(bundle.getString("account"));
        }

        if (bundle.containsKey("address") && !TextUtils.isEmpty(bundle.getString("address"))) {
            mAddressText.setText(bundle.getString("address"));
        }

        new Handler().postDelayed(() -> KeyboardUtil.showKeyboard(mAddressText), DELAY);
    }

    protected SwitchAccountManager getSwitchAccountManager() {
        return mSwitchAccountManager;
    }
}
