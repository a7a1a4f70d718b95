/*
 * Application class that sets up the app's libraries at startup, builds the dependency graph, and
 * holds a component for the logged-in user. onCreate runs in a fixed order: it installs the RxJava
 * error hook, stores the static instance, configures relays (main process only), initializes
 * images, theme and keystore, then builds the top component. Building that component sets up push
 * and runs the login check. Next come logging, the foreground and network listeners, and
 * preference migrations. setAsLogin builds the user component from the top component, and
 * releaseUserComponent drops it. The static getInstance and getContext work only after onCreate
 * has stored the instance.
 */
package com.zalvono.dsmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.SynoSafeJobIntentService;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalvono.dsmail.injection.component.DaggerApplicationInjector;
import com.zalvono.dsmail.injection.component.DaggerTopManagerComponent;
import com.zalvono.dsmail.injection.component.TopManagerComponent;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.injection.module.TopManagerModule;
import com.zalvono.dsmail.injection.module.UserModule;
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils;
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.providers.common.MailPlusDbUtils;
import com.zalvono.dsmail.receivers.ConnectivityReceiver;
import com.zalvono.dsmail.services.ConnectivityService;
import com.zalvono.dsmail.services.PushNotificationHelper;
import com.zalvono.dsmail.util.FirebaseAnalyticsUtil;
import com.zalvono.dsmail.util.FrescoHelper;
import com.zalvono.dsmail.util.GDPRUtil;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.ThemeUtil;
import com.zalvono.dsmail.util.Utilities;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.ui3.util.FileInfoHelper;
import com.zalvono.sylibx.applog.core.SyLog;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.passcode.PassCodeObserver;
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper;
import com.zalvono.sylibx.pushutil.common.PushUtil;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylibx.synointeractableinfo.InfoSender;
import com.zalvono.sylibx.ui.style.InsetsHelper;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public class App extends DaggerApplication {
    private static final String LOG_TAG = "App";

    /**
     * Set in setupInitValues during onCreate; until then getInstance returns null and getContext
     * throws.
     */
    private static App sInstance;

    /**
     * Registered once in onCreate for the relay-update action that the foreground callback
     * broadcasts.
     */
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    /**
     * Null until initAppComponent runs in onCreate.
     */
    @Nullable
    private TopManagerComponent mTopManagerComponent;
    /**
     * Built by createUserComponent on login and set back to null by releaseUserComponent, so it is
     * null while no user is logged in.
     */
    @Nullable
    private UserComponent mUserComponent;

    /**
     * Holds the subscription from triggerCheckLogin; each call overwrites the previous reference.
     */
    @Nullable
    private Disposable mGdprDisposable;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Errors that reach RxJava's global hook are logged here instead of going to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> LogUtil.e(LOG_TAG, "RxJava uncaught exception", e));

        // Must run first: it stores sInstance, and later steps such as setAsLogin and
        // registerNetWorkCallback reach the context through getContext.
        setupInitValues();
        setupInitBehavior();

        FrescoHelper.init(this);

        ThemeUtil.setupDarkMode();

        KeyStoreHelper.initDefaultSingleton(this);

        // Builds the top component and runs the push setup and login check; anything that calls
        // getTopManagerComponent must come after this.
        initAppComponent();

        InfoSender.INSTANCE.init(this);

        SyLog.init(this, LOG_TAG);

        // The foreground callback broadcasts the relay-update action that the receiver registered
        // on the next line listens for.
        registerOnForegroundCallback();
        registerConnectivityReceiver();
        registerNetWorkCallback();

        TrustDeviceManager.migrateFromHelper(this);
        PreferenceUtilities.removeDeprecateTutorialPreference();
        CalendarPreferenceUtils.removeDeprecateWizardPreference();

        // Insets are applied only on API 35 (VANILLA_ICE_CREAM) and above.
        InsetsHelper.INSTANCE.setApplyInsetsCondition(context -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    private void setupInitValues() {
        sInstance = this;

        FirebaseAnalyticsUtil.init(this);
        GDPRUtil.init(this);

        FileInfoHelper.initInstance(getApplicationContext());
    }

    private void setupInitBehavior() {
        // Secondary processes skip hole punching and relay registration.
        if (!Utilities.isInMainProcess(this)) {
            return;
        }

        SyHttpClient.setUseHolePunch(getApplicationContext(), true);

        String pkgName = getPackageName();
        // One relay entry is added per scheme under this package name, and both entries share the
        // same ping path and tag.
        RelayUtil.addRelayInfo(pkgName, "http",
                new String[]{"dsm"},
                new String[]{"/webman/pingpong.cgi?quickconnect=true"},
                "mail");

        RelayUtil.addRelayInfo(pkgName, "https",
                new String[]{"dsm_https"},
                new String[]{"/webman/pingpong.cgi?quickconnect=true"},
                "mail");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Memory caches are cleared only at TRIM_MEMORY_MODERATE or a more severe level. The
        // initialization check keeps the image pipeline untouched if FrescoHelper.init has not
        // run.
        if (Fresco.hasBeenInitialized() && level >= TRIM_MEMORY_MODERATE) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Unlike onTrimMemory, there is no level threshold here.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    private void registerOnForegroundCallback() {
        PassCodeObserver.register(this, new PassCodeObserver.AppCallback() {
            @Override
            public void onForeground() {
                Intent intent = new Intent();
                intent.setAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
                // Restricting the broadcast to this package keeps it inside the app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onBackground() {

            }
        });
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
        // From API 33 the flagged overload is used, which marks the receiver as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, filter);
        }
    }

    private void registerNetWorkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the system service is unavailable, no network callback is registered.
        if (connectivityManager == null) {
            return;
        }
        // Adding two transport types matches networks that have either cellular or Wi-Fi.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

        ConnectivityManager.NetworkCallback connectivityCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Intent intent = new Intent("com.zalvono.sylib.syhttp3.CONNECTIVITY_ACTION");
                // Each time a matching network becomes available, a connectivity job is queued
                // under the fixed CONNECTIVITY_JOB_ID.
                SynoSafeJobIntentService.enqueueWork(getContext(), ConnectivityService.class, JobId.CONNECTIVITY_JOB_ID, intent);
            }
        };
        connectivityManager.registerNetworkCallback(networkRequest, connectivityCallback);
    }

    private void setupPushService() {
        // The callback helper is set before the service starts; the service starts only when at
        // least one push record is stored.
        PushCallbackHelper.init(PushNotificationHelper.getInstance());
        if (PushRecordHelper.isWithAnyRecord()) {
            PushUtil.startPushService(this);
        }

        if (Utilities.isInMainProcess(this)) {
            // The notification worker is queued only from the main process.
            NewMailManager.NotificationWorker.enqueueWorkRequest(getApplicationContext());
        }
    }

    @SuppressLint("CheckResult")
    void triggerCheckLogin() {
        // Relies on initAppComponent having already built the top component.
        LoginManager loginManager = this.getTopManagerComponent().loginManager();

        if (!loginManager.isLogin()) {
            return;
        }

        // The user component is created in every process where a user is logged in, before the
        // main-process check below.
        setAsLogin();


        if (!Utilities.isInMainProcess(this)) {
            return;
        }


        // Only agreement infos with isAgreed true get through. The work inside also runs only when
        // the stored login data is valid. Errors are logged rather than rethrown.
        mGdprDisposable = GDPRHelper.getAgreementInfoOnGdprAgreed(this)
                .filter(AgreementInfo::isAgreed)
                .subscribe(agreementInfo -> {
                    WorkEnvironment workEnvironment = loginManager.getWorkEnvironment();
                    if(HistoryUtils.isLoginDataValid(workEnvironment, true)) {
                        PreferenceUtilities.checkToRecoverConversationMode(workEnvironment);
                        loginManager.setupInitializationWork(false);
                        emitFirebaseEvents();
                    }
                }, throwable -> LogUtil.e(LOG_TAG, "getAgreementInfoOnGdprAgreed error: ", throwable));
    }

    private void emitFirebaseEvents() {
        FirebaseEventUtil.logCalendarPluginUsage();
        FirebaseEventUtil.logCalendarSummaryNotificationTime();
        FirebaseEventUtil.logPriorityMailboxEnabled();
    }

    private void initAppComponent() {
        mTopManagerComponent = DaggerTopManagerComponent.builder()
                .topManagerModule(new TopManagerModule(this))
                .build();

        // Push setup runs before the login check.
        setupPushService();
        triggerCheckLogin();
    }

    public void setAsLogin() {
        // The database login happens before the user component that depends on this session is
        // created.
        MailPlusDbUtils.login(getContext());

        createUserComponent();
    }

    private void createUserComponent() {
        LogUtil.logMessage("createUserComponent");

        LoginManager sessionManager = getTopManagerComponent().loginManager();
        Context context = getApplicationContext();
        AccountManager accountManager = getTopManagerComponent().accountManger();
        UserModule userModule = new UserModule(context, sessionManager, accountManager);
        // Creates a subcomponent of the top component through plus; every call replaces any
        // previous user component.
        mUserComponent = getTopManagerComponent().plus(userModule);

        LogUtil.logMessage("createUserComponent done: UserComponent = " + mUserComponent);
    }


    public void releaseUserComponent() {
        LogUtil.logMessage("releaseUserComponent");

        // Only drops the reference, so getUserComponent returns null afterwards.
        mUserComponent = null;
    }

    @NonNull
    public TopManagerComponent getTopManagerComponent() {
        // Returns the component built in initAppComponent; before that the field is still null.
        return mTopManagerComponent;
    }

    public UserComponent getUserComponent() {
        return mUserComponent;
    }


    public static App getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        // Depends on sInstance, so it works only after setupInitValues has run in onCreate.
        return getInstance().getApplicationContext();
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // Supplies the dagger-android injector that DaggerApplication uses; it is separate from
        // the top manager component.
        return DaggerApplicationInjector
                .builder()
                .build();
    }
}
