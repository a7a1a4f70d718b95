package com.zalvono.dsmail.model.runtime;

import android.content.Context;

import com.zalvono.dsmail.BuildConfig;
import com.zalvono.dsmail.model.calendar.notify.CalendarNotificationManager;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.notification.BaseNotificationDisplayManager;
import com.zalvono.dsmail.model.notification.CalNotificationDisplayManager;
import com.zalvono.dsmail.model.notification.MailNotificationDisplayManager;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.push.PushNotificationManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory;

/**
 * The app-wide holder of the runtime managers. TopManagerModule creates it once with
 * {@link #initInstance} and calls {@link #init()} after the login manager has loaded; code outside
 * the Dagger graph reaches the managers through the static getters.
 */
public class StatusManager {

    private static StatusManager sInstance;

    private final Context mContext;
    private final LoginManager mLoginManager;
    private final AccountManager mAccountManager;
    private final CacheManager mCacheManager;
    private final WorkExecutorFactory mWorkExecutorFactory = new WorkExecutorFactory();

    /**
     * Built for the environment it was asked with; a new one is made when the login manager has
     * switched to another environment since.
     */
    private PushNotificationManager mPushNotificationManager;
    private MailWorkEnvironment mPushNotificationWorkEnvironment;

    private StatusManager(Context context, LoginManager loginManager, DataSetManager dataSetManager) {
        mContext = context;
        mLoginManager = loginManager;
        mAccountManager = new AccountManager(context);
        mCacheManager = new CacheManager(context, dataSetManager);
    }

    public static synchronized void initInstance(Context context, LoginManager loginManager, DataSetManager dataSetManager) {
        if (sInstance == null) {
            sInstance = new StatusManager(context, loginManager, dataSetManager);
        }
    }

    public static StatusManager getInstance() {
        return sInstance;
    }

    /**
     * Runs once the stored connection has been loaded.
     */
    public void init() {
        mCacheManager.init();
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public synchronized PushNotificationManager getPushNotificationManager() {
        MailWorkEnvironment workEnvironment = mLoginManager.getMailWorkEnvironment();
        if (mPushNotificationManager == null || mPushNotificationWorkEnvironment != workEnvironment) {
            mPushNotificationManager = new PushNotificationManager(workEnvironment);
            mPushNotificationWorkEnvironment = workEnvironment;
        }
        return mPushNotificationManager;
    }

    public MailWorkEnvironment getMailWorkEnvironment() {
        return mLoginManager.getMailWorkEnvironment();
    }

    public WorkExecutorFactory getWorkExecutorFactory() {
        return mWorkExecutorFactory;
    }

    /**
     * The version name, as sent to the push server.
     */
    public String getPackageVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The version name with the build number, as shown in the settings, e.g. "3.0.2-951".
     */
    public String getPackageVersionWithBuild() {
        return BuildConfig.VERSION_NAME + "-" + BuildConfig.VERSION_CODE;
    }

    public static MailWorkEnvironment getMailWorkEnvironmentInstance() {
        return getInstance().getMailWorkEnvironment();
    }

    public static AccountManager getAccountManagerInstance() {
        return getInstance().getAccountManager();
    }

    public static CacheManager getCacheManagerInstance() {
        return getInstance().getCacheManager();
    }

    public static PushNotificationManager getPushNotificationManagerInstance() {
        return getInstance().getPushNotificationManager();
    }

    public static NewMailManager getNewMailManagerInstance() {
        return getCacheManagerInstance().getNewMailManager();
    }

    public static BackgroundSyncManager getBackgroundSyncManagerInstance() {
        return getCacheManagerInstance().getBackgroundSyncManager();
    }

    public static CalendarNotificationManager getCalendarNotificationManagerInstance() {
        return getCacheManagerInstance().getCalendarNotificationManager();
    }

    public static WorkExecutorFactory getWorkExecutorFactoryInstance() {
        return getInstance().getWorkExecutorFactory();
    }

    /**
     * A new display manager each time, as the managers' own getInstance gives.
     */
    public static BaseNotificationDisplayManager getNotificationDisplayManagerInstance(NotificationType type) {
        Context context = getInstance().mContext;
        if (type == NotificationType.CALENDAR) {
            return CalNotificationDisplayManager.Companion.getInstance(context);
        }
        return MailNotificationDisplayManager.Companion.getInstance(context);
    }

    /**
     * Mail notifications, for callers that do not name a type.
     */
    public static BaseNotificationDisplayManager getNotificationDisplayManagerInstance() {
        return getNotificationDisplayManagerInstance(NotificationType.MAIL);
    }
}
