package com.zalvono.dsmail.model.runtime

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.widget.CustomProgressDialog
import com.zalvono.dsmail.widget.SnackbarHelper
import com.zalvono.sylibx.passcode.PassCodeObserver
import java.util.concurrent.TimeUnit

/**
 * <P>
 * This class is a singleton class. You should call {@link #getInstance()} to get the instance, and
 * called {@link init} before controls the {@link SnackbarHelper}. You should not call the method
 * {@link SnackbarHelper#generateInstance} to get a new SnackbarHelper any time you want to show
 * a {@link Snackbar}, which may raise a bug that new Snackbar will be overlapped by E-Mail's several Snackbar type.
 * </P>
 * <P>
 * Notice: You should call {@link #release(View)} at lifecycle's onDestroy() method. Or
 * some problems might be raised.
 * </P>
 */
class AppStateManager private constructor() {

    companion object {
        /**
         * By default lazy is synchronized, so every thread gets this one shared instance.
         */
        private val sAppStateManager: AppStateManager by lazy { AppStateManager() }

        /**
         * Get the instance of AppStateManager
         *
         * @return AppStateManager
         */
        @JvmStatic
        fun getInstance(): AppStateManager {
            return sAppStateManager
        }
    }

    private var snackbarHelper: SnackbarHelper? = null

    /**
     * Bound to the main looper so the delayed countdown text updates in setAsDelaySend run on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Remembers which view init bound, so release can ignore a view that is no longer the bound
     * one.
     */
    private var bindViewHash: Int? = null

    /**
     * While null (before init or after release), every snackbar, alert and dialog call below does
     * nothing and returns null.
     */
    private var callBack: CallBack? = null

    /**
     * The interface of AppStateManager call back
     *
     */
    interface CallBack {

        /**
         * Called when the action of the certificate error message is clicked.
         *
         */
        fun onFixLoginError()

        /**
         * Show alert dialog
         *
         * @param titleResId The title string resource id.
         * @param content The content of the message.
         */
        fun showAlert(titleResId: Int, content: String)

        /**
         * Generate a progress dialog
         *
         * @return the dialog
         */
        fun generateProgressDialog(): CustomProgressDialog?
    }

    /**
     * Initialize all necessary fields.
     *
     * @param appStatusLayer The root layout view.
     * @param callBack AppStateManager Call Back
     */
    fun init(appStatusLayer: View, callBack: CallBack) {
        this.callBack = callBack
        bindViewHash = appStatusLayer.hashCode()
        snackbarHelper = SnackbarHelper.generateInstance(appStatusLayer)
    }

    /**
     *  you should call this method at onDestroy lifecycle, or will cause unknown behavior
     */
    fun release(appStatusLayer: View?) {
        // A screen destroyed after a newer screen has called init must not clear the newer
        // binding, so only the bound view releases. A null view passes only if init never ran.
        if (appStatusLayer?.hashCode() != bindViewHash) {
            return
        }
        callBack = null
        snackbarHelper = null
    }

    fun setAsNoNetwork() {
        snackbarHelper?.showStatus(R.string.update_indicator_status_error_network, Snackbar.LENGTH_SHORT)
    }

    /**
     * Alert the status is updating
     *
     * @return the new snack bar is showing
     */
    fun setAsUpdating(): Snackbar? {
        return snackbarHelper?.showStatus(R.string.update_indicator_status_updating, Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * Show Failed status
     *
     * @param message the status string
     */
    fun setAsFailed(message: String) {
        snackbarHelper?.showStatus(message, Snackbar.LENGTH_SHORT)
    }

    /**
     * Show failed status with message id.
     *
     * @param messageId
     */
    fun setAsFailed(@StringRes messageId: Int) {
        snackbarHelper?.showStatus(messageId, Snackbar.LENGTH_SHORT)
    }

    fun setAsCertificateError() {
        snackbarHelper?.showAction(
                R.string.action_see_more,
                R.string.error_invalid_certificate,
                Snackbar.LENGTH_INDEFINITE) { callBack?.onFixLoginError() }
    }

    fun setAsTrustCertificate() {
        // Trusting the certificate dismisses whatever bar is showing, such as the indefinite
        // certificate error bar.
        hideMessage()
    }

    /**
     * Just show a message
     *
     * @param stringId The message string id.
     */
    @JvmOverloads
    fun setAsSimpleMessage(stringId: Int, highPriority: Boolean = false) {
        snackbarHelper?.showSimpleMessage(stringId, highPriority)
    }

    /**
     * Show the snack bar with a click action.
     *
     * @param resIdAction    The name of the action.
     * @param resIdDesc      The string resource id of the description
     * @param actionCallback The click action.
     */
    fun setAsAction(@StringRes resIdAction: Int, @StringRes resIdDesc: Int, actionCallback: View.OnClickListener?) {
        snackbarHelper?.showAction(resIdAction, resIdDesc, Snackbar.LENGTH_LONG, actionCallback)
    }

    /**
     * Show the snack bar with a click action.
     *
     * @param resIdAction    The name of the action.
     * @param desc           The description string
     * @param actionCallback The click action.
     */
    fun setAsAction(@StringRes resIdAction: Int, desc: String, actionCallback: View.OnClickListener?) {
        snackbarHelper?.showAction(resIdAction, desc, Snackbar.LENGTH_LONG, actionCallback)
    }


    /**
     * Show action until the countdown is completed
     *
     * @param seconds        The seconds after the countdown finished will call action
     * @param actionCallback The action of the countdown
     * @return Call updateSnackBarAsSending() when control UI at activity, and
     * call dismissSnackBar() when didn't control UI, like at Service.
     */
    fun setAsDelaySend(seconds: Long, actionCallback: View.OnClickListener?): Snackbar? {
        // The initial text shows the full count, e.g. 5 for five seconds.
        val strCancel = App.getContext().getString(R.string.delay_send_in, seconds)
        // actionCallback is tied to the Cancel action. This method never dismisses the bar or
        // invokes the callback itself.
        val snackbar = snackbarHelper?.showAction(R.string.str_cancel, strCancel, Snackbar.LENGTH_INDEFINITE, actionCallback) ?: return null

        // For seconds = 5 this posts updates at 1 to 4 seconds showing 4, 3, 2, 1. No update is
        // posted when seconds is 1 or less.
        for (i in 1..seconds - 1) {
            handler.postDelayed({ snackbar.setText(App.getContext().getString(R.string.delay_send_in, seconds - i)) }, TimeUnit.SECONDS.toMillis(i))
        }
        return snackbar
    }

    fun setAsUploadingAttachment(): Snackbar? {
        return snackbarHelper?.showStatus(R.string.uploading_file, Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * There will display a sending status at snack bar, and the action (ex: Cancel) will disappear.
     *
     * @param snackBar The snackbar that setAsDelaySend() returns
     */
    fun updateSnackBarAsSending(snackBar: Snackbar) {
        snackBar.setText(R.string.sending)
        // A null listener removes the action button, so the countdown's Cancel can no longer be
        // pressed once sending starts.
        snackBar.setAction(null, null)
    }

    fun setAsScheduleSending(): Snackbar? {
        return snackbarHelper?.showStatus(R.string.schedule_sending, Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * Show a sending status at snack bar without any action.
     *
     * @return Call updateSnackBarAsSending() when control UI at activity, and
     * call dismissSnackBar() when didn't control UI, like at Service.
     * @see #setAsDelaySend for more information
     */
    fun setAsSending(): Snackbar? {
        return snackbarHelper?.showStatus(R.string.sending, Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * Show a tip in snack bar of saving draft
     *
     * @param willAutoDismiss Whether the snack bar dismisses itself or stays until dismissed
     * @return the snack bar that is showing
     */
    fun setAsSavingDraft(willAutoDismiss: Boolean): Snackbar? {
        val length = if (willAutoDismiss) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE
        return snackbarHelper?.showStatus(R.string.str_saving_draft, length)
    }

    /**
     * Hide the current snack bar.
     */
    fun hideMessage() {
        snackbarHelper?.dismissSnackBar()
    }

    fun dismissSnackBar(snackBar: Snackbar?) {
        snackbarHelper?.dismissSnackBar(snackBar)
    }

    fun setAsComplexFailed(@StringRes titleResId: Int, content: String, alwaysShowOnBackground: Boolean, type: NotificationType, bundle: Bundle? = null) {
        // Goes to the status bar when forced or when the app is in the background. Otherwise it
        // shows an in-app alert, which is dropped if no screen is bound.
        if (alwaysShowOnBackground || !PassCodeObserver.getInstance().isForeground) {
            //show at status bar
            StatusManager.getNotificationDisplayManagerInstance(type).showErrorNotification(titleResId, content, bundle)
        } else {
            //show message on app if foreground
            showGlobalAlertDialog(titleResId, content)
        }
    }

    fun showGlobalAlertDialog(titleResId: Int, content: String) {
        callBack?.showAlert(titleResId, content)
    }

    fun generateGlobalProgressDialog(): CustomProgressDialog? {
        return callBack?.generateProgressDialog()
    }

    /**
     * Show snack bar message for turn off auto reply.
     */
    fun setAsAutoReplyTurnOffSuccess() {
        snackbarHelper?.showStatus(R.string.auto_reply_off, Snackbar.LENGTH_SHORT)
    }
}
