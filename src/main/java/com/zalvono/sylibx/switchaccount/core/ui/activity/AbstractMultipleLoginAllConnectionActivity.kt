/*
 * Serves the all-connection screen with a MultipleLoginSwitchAccountManager as its switch-account
 * manager and handles records removed after logout. onCreate creates the manager after
 * super.onCreate, passing this activity as both context and callback, and binds it to
 * lifecycleScope. When the manager reports a removed record, only records with cookie data are
 * handled. Such a record is kept in InvisibleHistoryManager when PackageUtil allows it, then
 * passed to the subclass hook.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.MultipleLoginSwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil

abstract class AbstractMultipleLoginAllConnectionActivity : AbstractAllConnectionActivity(),
    MultipleLoginSwitchAccountManager.CallBack {
    private lateinit var mMultipleLoginSwitchAccountManager: MultipleLoginSwitchAccountManager

    /**
     * The lateinit manager is set in onCreate, so calling this earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun getSwitchAccountManager(): SwitchAccountManager = mMultipleLoginSwitchAccountManager

    protected abstract fun onHandleHistoryRemovedAfterLogout(historyRecord: HistoryRecord?)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMultipleLoginSwitchAccountManager =
            MultipleLoginSwitchAccountManager(this, this, lifecycleScope)
    }

    override fun onHistoryRemovedAfterLogout(historyRecord: HistoryRecord) {
        val applicationContext = applicationContext
        // Records without cookie data return early and never reach InvisibleHistoryManager or the
        // subclass hook.
        if (CookieManager.getInstance(applicationContext).getCookieData(historyRecord) == null) {
            return
        }
        if (PackageUtil.isKeepDeletedHistoryRecord(applicationContext)) {
            InvisibleHistoryManager.getInstance(applicationContext).addHistory(historyRecord)
        }
        onHandleHistoryRemovedAfterLogout(historyRecord)
    }
}
