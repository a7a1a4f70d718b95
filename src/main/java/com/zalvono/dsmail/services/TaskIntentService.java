/*
 * Runs push-related tasks on a JobIntentService background thread. The static helpers pack an
 * action and an optional string extra into an Intent and enqueue it, and onHandleWork dispatches
 * on that action. A registration token from either push service is stored in the push notification
 * manager, and a mobile pairing work then runs when conditions allow. An incoming push payload
 * goes to the same manager, but only while the user is logged in. The injected providers are set
 * in onCreate and read only when work is handled.
 */
package com.zalvono.dsmail.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.runtime.LoginManager;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.PersonalNotificationMobilePairComplexWork;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import javax.inject.Inject;
import javax.inject.Provider;

public class TaskIntentService extends JobIntentService {

    private static final String LOG_TAG = TaskIntentService.class.getSimpleName();

    private static final String ACTION__XINGE_REGISTER = "ACTION__XINGE_REGISTER";
    private static final String ACTION__XIAOMI_REGISTER = "ACTION__XIAOMI_REGISTER";
    private static final String ACTION__MESSAGE_RECEIVED = "ACTION__MESSAGE_RECEIVED";
    private static final String ACTION__RESET_NOTIFICATIONS = "ACTION__RESET_NOTIFICATIONS";

    /**
     * One extra key serves every action; it holds the push token for the register actions and the
     * raw payload for a received message.
     */
    private static final String EXTRA__DATA = "EXTRA__DATA";

    /**
     * Each Provider is asked for its object with get() at handling time, not when the service is
     * created.
     */
    @Inject
    Provider<LoginManager> mLoginManagerProvider;
    @Inject
    Provider<WorkEnvironment> mWorkEnvironmentProvider;
    @Inject
    Provider<MailPlusServerInfoManager> mServerInfoManagerProvider;

    public static void executeXingeRegisterIntent(Context context, String token) {
        Intent intent = new Intent(context, TaskIntentService.class);
        intent.setAction(ACTION__XINGE_REGISTER);
        intent.putExtra(EXTRA__DATA, token);
        // Every helper passes the same job ID, since JobIntentService expects one ID per service
        // class.
        enqueueWork(context, TaskIntentService.class, 39955, intent);
    }

    public static void executeXiaomiRegisterIntent(Context context, String token) {
        Intent intent = new Intent(context, TaskIntentService.class);
        intent.setAction(ACTION__XIAOMI_REGISTER);
        intent.putExtra(EXTRA__DATA, token);
        enqueueWork(context, TaskIntentService.class, 39955, intent);
    }

    public static void executeMessageReceivedIntent(Context context, String message) {
        Intent intent = new Intent(context, TaskIntentService.class);
        intent.setAction(ACTION__MESSAGE_RECEIVED);
        intent.putExtra(EXTRA__DATA, message);
        enqueueWork(context, TaskIntentService.class, 39955, intent);
    }

    public static void resetNotifications(Context context) {
        Intent intent = new Intent(context, TaskIntentService.class);
        intent.setAction(ACTION__RESET_NOTIFICATIONS);
        enqueueWork(context, TaskIntentService.class, 39955, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to happen here, after super.onCreate and before any onHandleWork call,
        // because the handlers read the provider fields.
        App.getInstance().getTopManagerComponent().inject(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // An intent without an action cannot be dispatched, so it is logged and dropped.
        if (action == null) {
            SynoLog.e(LOG_TAG, "action == null");
            return;
        }
        switch (action) {
            case ACTION__XINGE_REGISTER:
            case ACTION__XIAOMI_REGISTER:
                String token = intent.getStringExtra(EXTRA__DATA);
                // The token is stored before the pairing check, so it is kept even when tryToPair
                // decides not to pair.
                StatusManager.getPushNotificationManagerInstance().setToken(token);
                tryToPair();
                break;
            case ACTION__MESSAGE_RECEIVED:
                // Payloads that arrive while logged out are dropped without any log entry.
                if (!mLoginManagerProvider.get().isLogin()) {
                    break;
                }
                if (intent.hasExtra(EXTRA__DATA)) {
                    String message = intent.getStringExtra(EXTRA__DATA);
                    handleReceivedMessage(message);
                } else {
                    SynoLog.e(LOG_TAG, "No extra data.");
                }
                break;
            default:
                break;
        }
    }

    private void tryToPair() {
        LoginManager loginManager = mLoginManagerProvider.get();
        MailPlusServerInfoManager infoManager = mServerInfoManagerProvider.get();

        boolean isLogin = loginManager.isLogin();
        boolean isGDPRAgreed = GDPRHelper.isGDPRAgreed(getApplicationContext());
        boolean isSupportPersonalNotification = infoManager.isSupportPersonalNotification();

        // Pairing needs all three conditions. For example, a user who is logged in and has agreed
        // to GDPR, on a server without personal notification support, skips the work.
        if (isLogin && isGDPRAgreed && isSupportPersonalNotification) {
            WorkEnvironment environment = mWorkEnvironmentProvider.get();
            new PersonalNotificationMobilePairComplexWork(environment).doWork();
        }
    }

    private void handleReceivedMessage(String message) {
        StatusManager.getPushNotificationManagerInstance().handleMessage(message);
    }
}
