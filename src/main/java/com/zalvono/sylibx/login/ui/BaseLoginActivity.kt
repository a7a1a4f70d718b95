/*
 * Subclasses supply the colors and the view model. onCreate builds and styles the screen, then
 * prefills the form from the launching intent. Two channels come back from the view model: the
 * isProcessing observable toggles the progress bar and the Next button, and one-shot UI events go
 * either to failure handling or to the browser for web login. The processing callback is added in
 * onCreate and must be removed in onDestroy.
 */
package com.zalvono.sylibx.login.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import com.zalvono.sylib.switchaccount.login.util.Common
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginBinding
import com.zalvono.sylibx.login.ui.databinding.FragmentLoginAddressBinding
import com.zalvono.sylibx.login.ui.ext.addInsetsPadding
import com.zalvono.sylibx.login.ui.util.UiConstantHelper
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel

/**
 * The login form: address (host[:port]), account, password and HTTPS switch. Next hands the
 * typed-in connection to the view model, which runs the login; failures come back to
 * onHandleLoginFail.
 */
abstract class BaseLoginActivity : AppCompatActivity() {

    abstract val uiConstant: ILoginUiConstant

    abstract val viewModel: BaseLoginViewModel

    protected lateinit var binding: ActivityLoginBinding
    protected lateinit var formBinding: FragmentLoginAddressBinding

    /**
     * Whatever thread sets isProcessing may fire this callback, so the view update is posted to
     * the main thread. It rereads the current value rather than relying on the change notice.
     */
    private val processingCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            runOnUiThread { showProcessing(viewModel.isProcessing.get() == true) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        // The form is inflated straight into the activity layout's container. Both bindings must
        // exist before UiConstantHelper styles them below.
        formBinding = FragmentLoginAddressBinding.inflate(layoutInflater, binding.container, true)
        setSupportActionBar(binding.toolbar)
        UiConstantHelper.attach(uiConstant, binding, window)
        UiConstantHelper.attach(uiConstant, formBinding)
        addInsetsPadding(binding.root)

        fillForm(intent)
        formBinding.next.setOnClickListener { onNextClick() }

        viewModel.isProcessing.addOnPropertyChangedCallback(processingCallback)
        // Applies the current state right away, since the callback only fires on later changes.
        showProcessing(viewModel.isProcessing.get() == true)
        viewModel.uiEvent.observe(this) { event ->
            event ?: return@observe
            // The event is consumed before it is handled. If consumeUiEvent clears it, the null
            // check above stops a re-delivered value from being handled twice.
            viewModel.consumeUiEvent()
            when (event) {
                is BaseLoginViewModel.UiEvent.LoginFail -> onHandleLoginFail(event.exception, event.loginData)
                is BaseLoginViewModel.UiEvent.LaunchWebLogin -> {
                    // The hook runs before the browser starts, so the app can prepare while this
                    // screen still has focus.
                    onLaunchWebLogin()
                    startActivity(Intent(Intent.ACTION_VIEW, event.uri))
                }
            }
        }
    }

    override fun onDestroy() {
        // Removing the callback stops the observable, which may outlive this activity, from
        // holding and updating a destroyed screen.
        viewModel.isProcessing.removeOnPropertyChangedCallback(processingCallback)
        super.onDestroy()
    }

    /**
     * Prefills the form from the navigators' extras; HTTPS stays on unless an extra turns it off.
     */
    private fun fillForm(intent: Intent) {
        // When both address keys are present, the switch-account key wins over the new-connection
        // key.
        val address = intent.getStringExtra(Common.ARGS_USER_INPUT_ADDRESS) ?: intent.getStringExtra(EXTRA_ADDRESS)
        val account = intent.getStringExtra(Common.ARGS_ACCOUNT)
        address?.let { formBinding.address.setText(it) }
        account?.let { formBinding.account.setText(it) }
        intent.getStringExtra(EXTRA_PASSWORD)?.let { formBinding.password.setText(it) }
        // Example: with is_https=false and isHttps=true the switch ends up off, because is_https
        // is checked first. True is used only when neither key is present.
        formBinding.httpsSwitch.isChecked = when {
            intent.hasExtra(ARGS_IS_HTTPS) -> intent.getBooleanExtra(ARGS_IS_HTTPS, true)
            intent.hasExtra(EXTRA_IS_HTTPS) -> intent.getBooleanExtra(EXTRA_IS_HTTPS, true)
            else -> true
        }
    }

    protected open fun onNextClick() {
        // Ignores taps while a login is running; overrides should keep this check.
        if (viewModel.isProcessing.get() == true) return
        // The typed input is stored on the view model before the web-login check starts, and the
        // text fields are read as plain strings.
        viewModel.setLoginInput(
            formBinding.address.text.toString(),
            formBinding.account.text.toString(),
            formBinding.password.text.toString(),
            formBinding.httpsSwitch.isChecked
        )
        viewModel.startCheckSupportWebLogin()
    }

    private fun showProcessing(isProcessing: Boolean) {
        formBinding.progressBar.visibility = if (isProcessing) View.VISIBLE else View.GONE
        formBinding.next.isEnabled = !isProcessing
    }

    /**
     * The app may keep things (such as its pass code screen) from showing while the browser runs
     * the web login.
     */
    open fun onLaunchWebLogin() {
    }

    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        // Clearing isProcessing re-enables Next and hides the progress bar through
        // processingCallback. Overrides must call super or clear it themselves.
        viewModel.isProcessing.set(false)
    }

    /**
     * The user refused to trust the server's certificate.
     */
    open fun onCertificateUnTrust() {
    }

    companion object {
        /**
         * Public so that navigators can pass the HTTPS choice under the key that fillForm checks
         * first.
         */
        const val ARGS_IS_HTTPS = "is_https"

        // Keys of the new-connection bundle (ActivityUtil.navigateToNewConnectionActivity).
        private const val EXTRA_ADDRESS = "address"
        private const val EXTRA_PASSWORD = "password"
        private const val EXTRA_IS_HTTPS = "isHttps"
    }
}
