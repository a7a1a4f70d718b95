/*
 * Keeps a settings screen's login-info entry and status entry in step with the connection
 * manager's login state. init subscribes to login-status changes and builds the exception
 * interpreter and the login-fix helper. setupLoginInfo then finds both entries, detaches the login
 * entry while remembering its parent, and wires the status click. Every status event is posted
 * through mHandler to updateStatusPref, which shows or hides the login entry and sets the status
 * summary. init must run before setupLoginInfo and release, because both use properties that init
 * assigns.
 */
package com.zalvono.dsmail.model.preference

import android.os.Handler
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.zalvono.dsmail.model.login.NotLoginExceptionHelper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.interpreters.MailPlusLoginExceptionInterpreter
import io.reactivex.disposables.Disposable

class LoginPreferenceHelper : AbsPreferenceHelper() {

    companion object {
        private const val PREF_LOGIN_INFO = "login_info"
        private const val PREF_STATUS = "status"
    }

    /**
     * Handler() binds to the looper of the thread that builds this object, so status events are
     * handled on that thread.
     */
    private val mHandler = Handler()
    private lateinit var mDisposableLoginStatusChanged: Disposable
    private lateinit var mMailPlusLoginExceptionInterpreter: MailPlusLoginExceptionInterpreter
    private lateinit var mNotLoginExceptionHelper: NotLoginExceptionHelper

    private var mLoginPref: Preference? = null
    private var mLoginPrefParent: PreferenceGroup? = null
    private var mStatusPref: Preference? = null

    override fun init(proxy: PreferenceComponentProxy) {
        super.init(proxy)
        StatusManager.getMailWorkEnvironmentInstance()
                .connectionManager
                .observableLoginStatusChanged
                .subscribe {
                    // The subscription callback may run on another thread, so the preference
                    // update is deferred to the handler's thread.
                    mHandler.post { updateStatusPref() }
                }
                .let { mDisposableLoginStatusChanged = it }
        // Throws IllegalStateException when the proxy has no context yet.
        val context = checkNotNull(proxy.context)
        val activity = proxy.activity
        mMailPlusLoginExceptionInterpreter = MailPlusLoginExceptionInterpreter.generateInstanceForReLogin(context)
        mNotLoginExceptionHelper = NotLoginExceptionHelper(activity)
    }

    override fun release() {
        super.release()
        // Throws UninitializedPropertyAccessException if init never ran.
        mDisposableLoginStatusChanged.dispose()
    }

    fun setupLoginInfo() {
        val preferenceScreen = preferenceScreen
        val loginPref = preferenceScreen.findPreference<Preference>(PREF_LOGIN_INFO)
        mLoginPref = loginPref
        mStatusPref = preferenceScreen.findPreference<Preference>(PREF_STATUS)
        // remember the parent so the login info can be shown again when a login error appears
        mLoginPrefParent = loginPref?.parent
        // The login entry starts detached, and updateStatusPref adds it back only while a login
        // exception exists.
        loginPref?.let { mLoginPrefParent?.removePreference(it) }

        updateStatusPref()

        mStatusPref?.setOnPreferenceClickListener {
            mNotLoginExceptionHelper.fixLoginError()
            true
        }
    }

    /**
     * Looks the login entry up again to learn whether it is attached now, then adds the cached
     * mLoginPref back to the remembered parent or removes it. The summary becomes the short text
     * of the exception, or empty when there is none.
     */
    private fun updateStatusPref() {
        val preferenceScreen = preferenceScreen
        val loginPref = preferenceScreen.findPreference<Preference>(PREF_LOGIN_INFO)
        val notLoginException = NotLoginExceptionHelper.getNotLoginException()
        if (notLoginException != null) {
            // Adding only when the lookup fails keeps repeated events from adding the entry twice.
            if (loginPref == null) {
                mLoginPref?.apply {
                    mLoginPrefParent?.addPreference(this)
                }
            }
        } else {
            loginPref?.parent?.removePreference(loginPref)
        }

        if (notLoginException != null) {
            mStatusPref?.summary = mMailPlusLoginExceptionInterpreter.interpreteNotLoginExceptionForShort(notLoginException)
        } else {
            mStatusPref?.summary = ""
        }
    }
}
