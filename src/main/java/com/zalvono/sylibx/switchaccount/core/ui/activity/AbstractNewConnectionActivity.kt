/*
 * Activity base that collects an address, account, password and HTTPS choice, wraps them in a
 * HistoryRecord and hands that record to SwitchAccountManager to open a new connection while a
 * progress dialog is shown. Results come back through the SwitchAccountManager.CallBack and
 * ReLoginCallBack methods. A cancel clears the pending record, a failure hides the dialog and
 * reports the error against the record, and a relogin replays the stored record. Intent extras can
 * prefill fields and lock them. A saved password is shown as a placeholder, and the real value is
 * read back from the extra only when login is pressed.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.DialogUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginUIUtil
import com.zalvono.sylibx.switchaccount.core.ui.widget.RightDrawableOnTouchListener
import com.zalvono.uiguideline.R

abstract class AbstractNewConnectionActivity : AppCompatActivity(), SwitchAccountManager.CallBack, ReLoginCallBack {
    lateinit var mSwitchAccountManager: SwitchAccountManager
    lateinit var mAddressText: EditText
    lateinit var mAccountText: EditText
    lateinit var mPasswordText: EditText
    lateinit var mHttpsBox: CheckBox

    lateinit var mProgressDialogManager: ProgressDialogManager
    /**
     * Extra listener that runs after the manager is released when the user cancels the progress
     * dialog.
     */
    private var mDialogCancelListener: DialogInterface.OnCancelListener? = null
    /**
     * Holds the attempt in progress so onFail can report against it and onReLogin can retry it.
     * onCancel sets it back to null.
     */
    var mHistoryRecord: HistoryRecord? = null

    /**
     * The wrapper built in initProgressDialogCancelListener reads this field at cancel time, so
     * the most recently set listener is the one used.
     */
    fun setProgressDialogCancelListener(listener: DialogInterface.OnCancelListener?) {
        mDialogCancelListener = listener
    }

    private fun getLoginInputFieldResourceId(): Int {
        return R.layout.template_new_connection_login_input
    }

    /**
     * The order matters. Both managers must exist before the cancel listener is wired. initView
     * must also assign the lateinit views before fillData reads them, or an
     * UninitializedPropertyAccessException is thrown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSwitchAccountManager = SwitchAccountManager(this, this, lifecycleScope)
        mProgressDialogManager = ProgressDialogManager(this)
        initProgressDialogCancelListener()
        initView()
        fillData()
    }

    private fun initProgressDialogCancelListener() {
        // Cancelling the dialog first releases the switch manager, stopping the attempt, and only
        // then forwards to the caller's listener if one is set.
        mProgressDialogManager.setProgressDialogCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                mSwitchAccountManager.release()
                if (mDialogCancelListener != null) {
                    mDialogCancelListener!!.onCancel(di)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialogManager.release()
        mSwitchAccountManager.release()
    }

    /**
     * If the field still equals the eight-character placeholder, the user never retyped it, so the
     * real password comes from the "password" extra. If that extra is missing, the result is "".
     */
    private val password: String
        private get() {
            var result = mPasswordText.text.toString()
            if (DUMMY_PASSWORD == result) {
                result = intent.getStringExtra("password") ?: ""
            }
            return result
        }

    private fun onClickLogin() {
        // Address and account are trimmed but the password is not, so leading and trailing spaces
        // in a password are kept.
        val address = mAddressText.text.toString().trim()
        val account = mAccountText.text.toString().trim()
        val password = this.password
        val isHttps = mHttpsBox.isChecked
        val service = LoginCommon.getSynoService(getPackageName())
        onClickLogin(HistoryRecord(address, account, password, isHttps, service))
    }

    /**
     * An empty address or account returns with no feedback. If the manager yields no candidate
     * URLs, an invalid-URL dialog is shown instead. The record is stored and the dialog shown only
     * after both checks pass.
     */
    open fun onClickLogin(record: HistoryRecord) {
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        if (mSwitchAccountManager.getPossibleUrlList(record).isEmpty()) {
            DialogUtil.showInValidUrlDialog(this)
            return
        }
        mHistoryRecord = record
        // The certificate flag is set to legal before every attempt, including retries from
        // onReLogin.
        CertificateStorageManager.setIsLegalCertificate(true)
        mProgressDialogManager.showProgressDialog()
        mSwitchAccountManager.createNewConnection(record)
    }

    override fun onCancel() {
        mHistoryRecord = null
        mProgressDialogManager.hideProgressDialog()
    }

    /**
     * The dialog is hidden before the error is shown. The stored record is passed along and may be
     * null if onCancel ran first.
     */
    override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {
        mProgressDialogManager.hideProgressDialog()
        LoginErrorUtil.showErrorWithRecord(
            this, throwable, isUsingQuickConnect, false, this, mHistoryRecord,
            activityCallBack.certificateManageActivityClass,
            activityCallBack.loginActivityClass
        )
    }

    /**
     * The progress dialog is released rather than hidden before the leave alert is shown.
     */
    override fun doShowCurrentIsLeavedAlertDialog() {
        mProgressDialogManager.release()
        ActivityUtil.showCurrentIsLeavedAlertDialog(
            this, activityCallBack.loginPortalActivityClass,
            activityCallBack.loginActivityClass
        )
    }

    /**
     * The stored record is replayed through the open onClickLogin, so validation and any subclass
     * override apply again. Nothing happens if no attempt is stored.
     */
    override fun onReLogin() {
        if (mHistoryRecord != null) {
            onClickLogin(mHistoryRecord!!)
        }
    }

    /**
     * When the "logoutWhenBackPress" extra is true, Back goes to the subclass logout instead of
     * the default behaviour.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("logoutWhenBackPress", false)) {
            doLogoutWhenBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    abstract fun doLogoutWhenBackPressed()
    private fun initView() {
        setContentView(R.layout.template_new_connection_login)
        val loginInputContainer = findViewById<ViewGroup>(R.id.login_field_container)
        if (loginInputContainer != null) {
            LayoutInflater.from(this).inflate(getLoginInputFieldResourceId(), loginInputContainer)
        }
        initToolbar()
        val confirm = findViewById<View>(R.id.btn_login)
        // The button goes through the private overload, which reads the current field values.
        confirm.setOnClickListener { v: View? -> onClickLogin() }
        mAddressText = findViewById(R.id.login_field_address)
        mAccountText = findViewById(R.id.login_field_account)
        mPasswordText = findViewById(R.id.login_field_password)
        mAddressText.addTextChangedListener(getEditTextWatcher(mAddressText))
        mAccountText.addTextChangedListener(getEditTextWatcher(mAccountText))
        mPasswordText.addTextChangedListener(getEditTextWatcher(mPasswordText))
        mAddressText.setOnTouchListener(getViewTouchListener(mAddressText))
        mAccountText.setOnTouchListener(getViewTouchListener(mAccountText))
        mPasswordText.setOnTouchListener(getViewTouchListener(mPasswordText))
        mHttpsBox = findViewById(R.id.login_field_https_checkbox)
        // HTTPS is on by default, and fillData may override and lock it.
        mHttpsBox.setChecked(true)
        // Each time the address field loses focus, both the field and the checkbox are handed to
        // SynoURL.handleAddressUnfocus.
        mAddressText.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox)
            }
        }
        val loginUIUtil = LoginUIUtil()
        // The confirm button is tied to the address and account fields through LoginUIUtil.
        loginUIUtil.setTextChangeListener(mAddressText, mAccountText, confirm)
        scrollLayoutViewBeforeN()
    }

    private fun initToolbar() {
        // The navigation arrow dispatches a Back key down and up on the root view, so it goes
        // through the same back handling as the hardware key, including the logout extra.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setNavigationOnClickListener { v: View ->
            val view = v.rootView
            val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
            val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
            view.dispatchKeyEvent(down)
            view.dispatchKeyEvent(up)
        }
    }

    private fun getViewTouchListener(textView: TextView): View.OnTouchListener {
        // Touching the right drawable clears the text and drops focus. The clear icon is added by
        // getEditTextWatcher.
        return object : RightDrawableOnTouchListener(textView) {
            override fun onDrawableTouch(event: MotionEvent): Boolean {
                textView.setText("")
                textView.clearFocus()
                return false
            }
        }
    }

    /**
     * This watcher is attached only when a saved password is prefilled, and it handles just the
     * first edit.
     */
    private val mDummyPasswordTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // empty
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // empty
        }

        override fun afterTextChanged(s: Editable) {
            clearDummyPassword(s)
        }
    }

    /**
     * The watcher removes itself first, so the setText below does not call it again, and it stays
     * removed afterwards. For example, typing "a" after the eight placeholder characters becomes
     * "a". Deleting one character leaves seven placeholders, which become "".
     */
    private fun clearDummyPassword(s: Editable) {
        mPasswordText.removeTextChangedListener(mDummyPasswordTextWatcher)
        val str = s.toString()
        if (str.contains(DUMMY_PASSWORD_CHAR)) {
            // The pattern is a single zero-width space with no regex metacharacters, so this
            // removes every occurrence.
            mPasswordText.setText(
                str.replace(DUMMY_PASSWORD_CHAR.toRegex(), "")
            )
        }
        if (mPasswordText.hasFocus()) {
            // After the text is replaced, the cursor is moved to the end, but only while the field
            // has focus.
            mPasswordText.setSelection(mPasswordText.text.length)
        }
    }

    /**
     * The clear icon is shown while the field has text and removed when it is empty, so
     * getViewTouchListener only finds a drawable to touch when there is something to clear.
     */
    private fun getEditTextWatcher(textView: TextView): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.bt_input_clear,
                        0
                    )
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }
    }

    /**
     * On API 24 and below, focusing the password scrolls the ScrollView down SCROLL_OFFSET pixels,
     * and losing focus scrolls it back to the top. This replaces the password field's focus
     * listener.
     */
    private fun scrollLayoutViewBeforeN() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            mPasswordText.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
                val scrollPos = if (hasFocus) SCROLL_OFFSET else 0
                scrollView.smoothScrollTo(0, scrollPos)
            }
        }
    }

    /**
     * With no extras, the method only schedules the keyboard. Each extra present fills its field,
     * and the address, account and HTTPS fields are also disabled, while the password stays
     * editable.
     */
    private fun fillData() {
        val bundle = intent.extras
        if (bundle == null) {
            Handler(Looper.getMainLooper()).postDelayed(
                { KeyboardUtil.showKeyboard(mAddressText) },
                DELAY
            )
            return
        }
        if (bundle.containsKey("isHttps")) {
            mHttpsBox.isChecked = bundle.getBoolean("isHttps")
            mHttpsBox.isEnabled = false
        }
        if (bundle.containsKey("password")) {
            mPasswordText.setText(DUMMY_PASSWORD)
            mPasswordText.addTextChangedListener(mDummyPasswordTextWatcher)
        }
        // An empty or null account or address extra is ignored, so that field stays blank and
        // editable.
        if (bundle.containsKey("account") && !TextUtils.isEmpty(bundle.getString("account"))) {
            mAccountText.setText(bundle.getString("account"))
            mAccountText.isEnabled = false
        }
        if (bundle.containsKey("address") && !TextUtils.isEmpty(bundle.getString("address"))) {
            mAddressText.setText(bundle.getString("address"))
            mAddressText.isEnabled = false
        }
        // The keyboard call is posted on the main looper with a DELAY of 100 ms rather than made
        // directly. Both paths show it on the address field.
        Handler(Looper.getMainLooper()).postDelayed(
            { KeyboardUtil.showKeyboard(mAddressText) },
            DELAY
        )
    }

    open fun getSwitchAccountManager(): SwitchAccountManager {
        return mSwitchAccountManager
    }

    companion object {
        /**
         * This builds a string of eight zero-width spaces. The password getter compares the field
         * against it, and clearDummyPassword strips its character.
         */
        private val DUMMY_PASSWORD: String = String(CharArray(8)).replace(
            oldValue = "\u0000",
            newValue = "\u200B"
        )
        private const val DUMMY_PASSWORD_CHAR = "\u200B"
        /**
         * Milliseconds before the keyboard is shown.
         */
        private const val DELAY: Long = 100
        /**
         * Scroll distance in pixels used on API 24 and below when the password field gains focus.
         */
        private const val SCROLL_OFFSET = 350
    }
}
