/*
 * Builds the app-wide managers once, when the module is constructed from the App, and then hands
 * them to the graph. The constructor wires LoginManager and DataSetManager into the shared
 * StatusManager and loads saved login data. It then initialises the status manager, points
 * MailPlusServerInfoManager at the login's API manager and creates the push record managers. If
 * loading failed, it falls back to a logout. Provider methods either return these stored fields or
 * fetch objects from StatusManager, LoginManager, CacheManager or getInstance lookups each time
 * they are called.
 */
package com.zalvono.dsmail.injection.module;

import android.content.Context;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.push.PushNotificationManager;
import com.zalvono.dsmail.model.push.record.CalendarPushRecordManager;
import com.zalvono.dsmail.model.push.record.MailPushRecordManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.loginlogout.LogoutUtils;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import dagger.Module;
import dagger.Provides;

@Module
public class TopManagerModule {

    /**
     * The qualifier keeps this application Context apart from the unqualified Context bound by
     * ActivityModule and FragmentModule.
     */
    @ApplicationContext
    private Context mContext;
    private LoginManager mLoginManager;
    private DataSetManager mDataSetManager;
    private StatusManager mStatusManager;
    private MailPushRecordManager mMailPushRecordManager;
    private CalendarPushRecordManager mCalendarPushRecordManager;

    public TopManagerModule(App application) {
        mContext = application.getApplicationContext();
        mLoginManager = new LoginManager(mContext);
        mDataSetManager = new DataSetManager(mContext);

        // StatusManager is read back right after initInstance, so the field holds the instance
        // just set up with these two managers.
        StatusManager.initInstance(mContext, mLoginManager, mDataSetManager);
        mStatusManager = StatusManager.getInstance();

        // The load result is held until the end, so the logout fallback runs only after every
        // field has been assigned.
        boolean result = mLoginManager.load();
        mStatusManager.init();

        // Uses the API manager of the work environment that the login manager holds after load().
        MailPlusServerInfoManager.setup(mLoginManager.getMailWorkEnvironment().getApiManager());

        mMailPushRecordManager = new MailPushRecordManager(mContext);
        mCalendarPushRecordManager = new CalendarPushRecordManager(mContext);

        if (!result) {
            LogoutUtils.logoutWhenConnectionDataNotFound(mLoginManager);
        }
    }

    @Provides
    @ApplicationContext
    Context provideApplicationContext() {
        return mContext;
    }

    @Provides
    StatusManager provideStatusManager() {
        return mStatusManager;
    }

    @Provides
    CacheManager provideCacheManager() {
        // Fetched from StatusManager on each request rather than stored, so it reflects whatever
        // the status manager returns at that moment.
        return mStatusManager.getCacheManager();
    }

    @Provides
    LoginManager provideLoginManager() {
        return mLoginManager;
    }

    @Provides
    ShareHistoryManager provideShareHistoryManager() {
        return ShareHistoryManager.getInstance(mContext);
    }

    @Provides
    CertificateStorageManager provideCertificateStorageManager() {
        return CertificateStorageManager.getInstance(mContext);
    }

    @Provides
    DataSetManager provideDataSetManager() {
        return mDataSetManager;
    }

    @Provides
    MailPushRecordManager provideMailPushRecordManager() {
        return mMailPushRecordManager;
    }

    @Provides
    CalendarPushRecordManager provideCalendarPushRecordManager() {
        return mCalendarPushRecordManager;
    }

    @Provides
    PushNotificationManager providePushNotificationManager() {
        return mStatusManager.getPushNotificationManager();
    }

    @Provides
    AccountManager provideAccountManager() {
        return mStatusManager.getAccountManager();
    }

    @Provides
    WorkEnvironment provideWorkEnvironment() {
        // Requests for WorkEnvironment and for MailWorkEnvironment both resolve to the login
        // manager's mail work environment getter.
        return mLoginManager.getMailWorkEnvironment();
    }

    @Provides
    MailWorkEnvironment provideMailWorkEnvironment() {
        return mLoginManager.getMailWorkEnvironment();
    }

    @Provides
    public NewMailManager provideNewMailManager(final CacheManager cacheManager) {
        // The graph supplies the CacheManager argument; within this module it comes from
        // provideCacheManager.
        return cacheManager.getNewMailManager();
    }

    @Provides
    public AppStateManager provideAppStateManager() {
        return AppStateManager.getInstance();
    }

    @Provides
    public BackgroundSyncManager provideBackgroundSyncManager(final CacheManager cacheManager) {
        return cacheManager.getBackgroundSyncManager();
    }
}
