/*
 * All-connections page that supplies MultipleLoginSwitchAccountManager as its switch-account
 * manager. When logout removes a history record that still has cookie data, it may store the
 * record as invisible history before handing it to the subclass hook.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.os.Bundle;

import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylib.switchaccount.login.manager.MultipleLoginSwitchAccountManager;
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager;
import com.zalvono.sylib.switchaccount.login.util.PackageUtil;

/**
 * All Connection Page with multiple login mechanism.
 */
public abstract class AbstractMultipleLoginAllConnectionActivity extends AbstractAllConnectionActivity
        implements MultipleLoginSwitchAccountManager.CallBack {
    private MultipleLoginSwitchAccountManager mMultipleLoginSwitchAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so getSwitchAccountManager returns null until this line has
        // run.
        mMultipleLoginSwitchAccountManager = new MultipleLoginSwitchAccountManager(this, this);
    }

    @Override
    protected SwitchAccountManager getSwitchAccountManager() {
        return mMultipleLoginSwitchAccountManager;
    }

    @Override
    protected final void onHistoryRemovedAfterLogout(HistoryRecord record) {
        // Skip making invisible history if there is no cookie data.
        if (CookieManager.getInstance(getApplicationContext()).getCookieData(record) == null) {
            // This early return also skips onHandleHistoryRemovedAfterLogout, so the hook runs
            // only for records that have cookie data.
            return;
        }

        // The record is kept as invisible history only when PackageUtil reports that deleted
        // records should be kept.
        boolean keepInvisible = PackageUtil.isKeepDeletedHistoryRecord(getApplicationContext());
        if (keepInvisible) {
            InvisibleHistoryManager.getInstance(getApplicationContext()).addHistory(record);
        }
        onHandleHistoryRemovedAfterLogout(record);
    }

    // 處理History後續的動作
    protected abstract void onHandleHistoryRemovedAfterLogout(HistoryRecord record);
}
