package com.zalvono.dsmail.model.work;

import android.content.Context;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.sylib.passcode.PasscodeCommon;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Logs out locally and on the server. Local state is cleared on the calling thread, and the server
 * logout runs on a background thread.
 */
public class MailPlusLogoutComplexWork extends AbstractWork {
    public MailPlusLogoutComplexWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected void onWork() {
        MailPlusServerInfoManager mailPlusServerInfoManager = App.getInstance().getTopManagerComponent()
                .mailPlusServerInfoManager();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Unpair personal notification mobile(s)
        if (mailPlusServerInfoManager.isSupportPushNotification()) {
            // Unpairing runs before session data is cleared below. Its exception is kept, but
            // logout still continues.
            PersonalNotificationMobileUnPairWork pnUnPairWork = new PersonalNotificationMobileUnPairWork(workEnvironment);
            pnUnPairWork.doWork();
            if(pnUnPairWork.isWithException()) {
                setException(pnUnPairWork.getException());
            }
        }

        // 1. Cancel all working/waiting work do not involved in auto sync.
        // 2. Prevent any more additions to the work manager/providers
        // 3. Clear current connection info on local side and on app level
        final ConnectionManager connectionManager = workEnvironment.getConnectionManager();
        final Context context = workEnvironment.getContext();
        // Cache and login flag are reset before the connection file is removed.
        StatusManager.getCacheManagerInstance().clearAllData();
        workEnvironment.setLoginSuccess(false);

        // Delete connection info file during logout.
        workEnvironment.getConnectionDataStore().clearConnectionFile();
        PreferenceUtilities.clearConnectionFileName(context);

        // Stop the background sync and clear its pending actions.
        StatusManager.getBackgroundSyncManagerInstance().requestToStopSyncAndClearAllAction();
        // Working works are cancelled only after background sync is stopped and its actions
        // cleared.
        connectionManager.cancelAllWorkingWork();

        // Logout and clear all connection info
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onWork does not wait for this. Connection info is cleared only after the logout
                // work returns.
                workEnvironment.generateLogoutWork().doWork();
                workEnvironment.clearAllConnectionInfo();
            }
        }).start();

        // Remove authorization info
        StatusManager.getAccountManagerInstance().clearSession();
        // Local flags and the passcode are reset whether or not the server logout succeeds.
        PreferenceUtilities.removeServerEnablePgp(context);
        PreferenceUtilities.removeEnablePgp(context);
        PreferenceUtilities.clearPreferchOnWifiOnly(context);
        PasscodeCommon.setPasscodeEnable(context, false);
    }
}
