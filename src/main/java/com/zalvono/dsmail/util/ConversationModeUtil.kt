/*
 * Switches the mail list between conversation mode and non-conversation mode by reloading the
 * thread list from the server for the selected data source, then reporting the outcome. A switch
 * starts either from settings or from a dialog shown when the server's mode differs from the local
 * one. Before each reload, the opposite mode is stored as a recovery value, and it is cleared once
 * the request ends in either outcome. On failure a caller-supplied callback runs. On success, true
 * is posted to liveDataOnSwitchMode and a toast confirms the new mode.
 */
package com.zalvono.dsmail.util

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.LiveDataExt
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

object ConversationModeUtil {
    /**
     * Only ever receives true, posted after a successful reload, and observers read it through the
     * read-only view below.
     */
    private val mutableLiveDataOnSwitchMode = MutableLiveData<Boolean>()
    @JvmStatic
    val liveDataOnSwitchMode: LiveData<Boolean>
        get() = mutableLiveDataOnSwitchMode

    @JvmStatic
    val isCurrentUseConversationMode: Boolean
        get() {
            val environment: MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
            return PreferenceUtilities.getUseConversationMode(environment)
        }

    /**
     * Unlike the dialog path, this does not write the mode preference here, and on failure it only
     * calls notifyRevertChange. It also turns off the server-mismatch prompt for later checks.
     */
    fun switchModeFromSetting(activity: Activity, newToUseConversationMode: Boolean, notifyRevertChange: () -> Unit) {
        doSwitchConversationMode(
            activity,
            newToUseConversationMode
        ) { notifyRevertChange() }
        PreferenceUtilities.setNotShowSwitchConversationMode()
    }

    private fun switchModeForFetchingServer(activity: Activity, newToUseConversationMode: Boolean) {
        val environment: MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // The new mode is saved before the reload starts, and the failure callback below writes
        // the opposite value back.
        PreferenceUtilities.setUseConversationMode(environment, newToUseConversationMode)
        doSwitchConversationMode(
            activity,
            newToUseConversationMode
        ) {
            PreferenceUtilities.setUseConversationMode(environment, !newToUseConversationMode)
        }
    }

    private fun doSwitchConversationMode(activity: Activity, newToUseConversationMode: Boolean, onException: () -> Unit) {
        val environment: MailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // Set last conversation mode for recover.
        PreferenceUtilities.setConversationModeForRecover(environment, !newToUseConversationMode)
        val handler: WorkStatusHandler<Unit> = object : WaitingRequestStatusHandler<Unit>(activity, false, R.string.updating_settings) {
            override fun onPostResult(result: Unit) {
                super.onPostResult(result)
                // The with block brings the post extension from LiveDataExt into scope.
                with(LiveDataExt) { mutableLiveDataOnSwitchMode.post(true) }
                // Finish request successfully. Show Toast.
                val resId = if (newToUseConversationMode) R.string.conversation_mode_enabled else R.string.conversation_mode_disabled
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
            }

            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                onException()
            }

            override fun onPostFinally() {
                super.onPostFinally()
                // Clear temporary conversation mode.
                PreferenceUtilities.clearConversationModeForRecover(environment)
            }
        }
        // Starts the reload for the data source selected at this moment, and the handler above
        // receives its result.
        StatusManager.getCacheManagerInstance()
            .requestToLoadThreadListFirstTime(dataSourceInfo, handler, true)
    }

    @JvmStatic
    fun checkWithServerMode(activity: Activity, serverUseConversationMode: Boolean) {
        // Once the user has been prompted, or has switched from settings, this flag is off and no
        // further dialog appears.
        if (!PreferenceUtilities.getShowSwitchConversationMode()) {
            return
        }
        // Check with local mode currently.
        if (serverUseConversationMode != isCurrentUseConversationMode) {
            showAskSwitchDialog(activity, serverUseConversationMode)
            // The flag is cleared right after the dialog is shown, so the prompt appears at most
            // once, whether the user accepts or cancels.
            PreferenceUtilities.setNotShowSwitchConversationMode()
        }
    }

    private fun showAskSwitchDialog(activity: Activity, newToUseConversationMode: Boolean) {
        val message = if (newToUseConversationMode)
            R.string.ask_turn_on_conversation_mode
        else
            R.string.ask_turn_off_conversation_mode
        // The dialog cannot be cancelled, so the user must choose OK, which adopts the server's
        // mode, or Cancel, which changes nothing.
        AlertUtil.provideBuilder(activity)
            .setTitle(message)
            .setMessage(R.string.can_switch_conversation_mode_in_setting)
            .setPositiveButton(R.string.str_ok) { _, _ -> switchModeForFetchingServer(activity, newToUseConversationMode) }
            .setNegativeButton(R.string.str_cancel, null)
            .setCancelable(false)
            .show()
    }

    /**
     * Read fresh on each access, so a reload always uses the data source selected at that moment.
     */
    private val dataSourceInfo: DataSourceInfo
        get() = App.getInstance()
            .userComponent
            .slideMenuConfigManager()
            .selectDataSource
}
