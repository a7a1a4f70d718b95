/*
 * Hosts the app's two-page main screen: a ViewPager2 with mail at index 0 and calendar at index 1,
 * a tab bar bound to it by TabLayoutMediator, and a navigation drawer whose fragment is swapped to
 * match the selected tab. onCreate checks login and builds the views, then initData turns the
 * launch intent into an IntentLaunchAction that either starts an account switch or picks the page
 * to show, and onNewIntent repeats that routing for later intents. initData also builds streams
 * from the connection manager's login exception that drive logout and certificate dialogs, and
 * onDestroy disposes all three subscriptions. Calendar deep links pair a "calendar page is
 * current" LiveData with an event-query LiveData, so an event is opened only once the calendar
 * page is current.
 */
package com.zalvono.dsmail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.IntentActionNone;
import com.zalvono.dsmail.IntentActionSwitchAccount;
import com.zalvono.dsmail.IntentActionViewCalendar;
import com.zalvono.dsmail.IntentActionViewMail;
import com.zalvono.dsmail.IntentLaunchAction;
import com.zalvono.dsmail.LaunchUtils;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.controller.ActivityViewComponentProvider;
import com.zalvono.dsmail.ext.ActivityExtKt;
import com.zalvono.dsmail.ext.LiveDataExt;
import com.zalvono.dsmail.fragments.BaseDrawerFragment;
import com.zalvono.dsmail.fragments.CalendarDrawerFragment;
import com.zalvono.dsmail.fragments.CalendarEventEditFragment;
import com.zalvono.dsmail.fragments.EditSimpleDateEventFragment;
import com.zalvono.dsmail.fragments.HostCalendarFragment;
import com.zalvono.dsmail.fragments.HostFragment;
import com.zalvono.dsmail.fragments.HostMailFragment;
import com.zalvono.dsmail.fragments.MailDrawerFragment;
import com.zalvono.dsmail.fragments.controller.CalendarViewNavigation;
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback;
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.calendar.CalendarEventHelper;
import com.zalvono.dsmail.model.calendar.CalendarManager;
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils;
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils;
import com.zalvono.dsmail.model.calendar.data.CalendarEvent;
import com.zalvono.dsmail.model.calendar.data.CalendarInviteEventIdentify;
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify;
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent;
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant;
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil;
import com.zalvono.dsmail.model.composer.DelaySendUtil;
import com.zalvono.dsmail.model.firebase.FireBaseEvent;
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.NotLoginExceptionHelper;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.AppUpdateManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils;
import com.zalvono.dsmail.util.ConversationModeUtil;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.MailInsetsHelper;
import com.zalvono.dsmail.util.PermissionUtilities;
import com.zalvono.dsmail.util.alert.AlertUtil;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.dsmail.util.loginlogout.LoginExceptionUtil;
import com.zalvono.dsmail.util.loginlogout.LogoutUtils;
import com.zalvono.dsmail.util.time.DateTimeUtilities;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel;
import com.zalvono.dsmail.widget.CustomProgressDialog;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.util.ValueWrapper;
import com.zalvono.sylib.utilities.util.SpecificDeviceUtil;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.passcode.PassCodeObserver;
import com.zalvono.sylibx.pushutil.common.PushUtil;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LoginUtil;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MainActivity extends BaseActivity
        implements ActivityViewComponentProvider, BaseDrawerFragment.Callbacks, AppStateManager.CallBack {

    private final static String LOG_TAG = "MainActivity";

    /**
     * Indices into pagerAdapter, also used as tab positions because TabLayoutMediator maps tab N
     * to page N; the FAB and drawer logic treats any index other than the mail one as calendar.
     */
    private static final int MAIL_PAGE_INDEX = 0;
    private static final int CALENDAR_PAGE_INDEX = 1;

    /**
     * Filled by subscribeShowLogout, subscribeCertificateDiffer and subscribeCertificateChange;
     * each dispose helper null-checks its field, so onDestroy can call them even when initData
     * stopped early for an account switch or never ran.
     */
    private Disposable mDisposableShowLogout;
    private Disposable mDisposableCertificateDiffer;
    private Disposable mDisposableCertificateItemChanged;

    /**
     * The same view must reach both AppStateManager.init in initView and AppStateManager.release
     * in onDestroy.
     */
    private View mAppStatusLayer;
    private DrawerLayout mDrawerLayout;
    private FloatingActionButton mFab;
    private ConstraintLayout mFabAnchorContainer;
    private Group mTabLayoutGroup;
    private TabLayout mTabLayout;
    private ViewPager2 viewPager;
    private CalendarDrawerViewModel mCalendarDrawerViewModel;

    /**
     * Both come from one login-status stream built in initData. The observable is kept, not just
     * its disposable, because the app callback subscribes to the certificate one again on every
     * foreground; that callback is registered only after these are built.
     */
    private Observable<ValueWrapper<NotLoginException>> mObservableShowLogout;
    private Observable<ValueWrapper<NotLoginException>> mObservableCertificateDiffer;

    @Inject
    LoginManager mLoginManager;
    @Inject
    AppStateManager mAppStateManager;
    @Inject
    AppUpdateManager mAppUpdateManager;
    @Inject
    SwitchLoginHelperWithUI mSwitchLoginHelperWithUI;
    @Inject
    CalendarManager mCalendarManager;

    /**
     * Bound to this activity; it shows the certificate-mismatch dialog and handles
     * onFixLoginError.
     */
    private final NotLoginExceptionHelper mNotLoginExceptionHelper = new NotLoginExceptionHelper(this);

    public static boolean isTwoColumns = false;
    /**
     * Set to true by switchAccount; while it is true, onStart and onResume skip their login check
     * and push start.
     */
    public boolean mDoingSwitchAccount = false;
    /**
     * Double-back-to-exit flag: armed by the first back press that no host fragment consumes,
     * cleared after Common.BACK_PRESS_DELAY or when a fragment consumes a back press.
     */
    private boolean mBackPressed = false;
    /**
     * Static, so it outlives this activity instance: onTabSelected writes it, initView reads it to
     * reopen the last tab after the activity is recreated, and setupFabPosition reads it. The
     * default 0 means mail.
     */
    private static int tabPosition;
    private final PagerAdapter pagerAdapter = new PagerAdapter(this);
    /**
     * Each drawer fragment is created once per activity instance and reused each time
     * replaceDrawerFragment swaps them.
     */
    private final MailDrawerFragment mMailDrawerFragment = new MailDrawerFragment();
    private final CalendarDrawerFragment mCalendarDrawerFragment = new CalendarDrawerFragment();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without an intent nothing can be routed, so the activity closes before any view or data
        // setup.
        if (intent == null) {
            LogUtil.e(LOG_TAG, "null intent.");
            finish();
            return;
        }
        // The login test runs only when the intent names no account. A missing login manager
        // counts as not logged in, since setupActivityComponent may have skipped injection. The
        // dialog finishes the activity when it is dismissed.
        boolean isNotLogin = LaunchUtils.getDsAccountId(intent) == null
                && (mLoginManager == null || !mLoginManager.isLogin());
        if (isNotLogin) {
            new AlertDialog.Builder(this).setTitle(R.string.share)
                    .setMessage(R.string.error_create_link_first)
                    .setPositiveButton(R.string.str_ok, null)
                    .setOnDismissListener(dialog -> finish())
                    .show();
            // Returning here leaves views, streams and the update registration unset, which is why
            // onResume checks viewPager for null and onDestroy checks each field it releases.
            return;
        }

        // Order matters: initView must run before initData, because getActionFromIntentAndDoReset
        // closes mDrawerLayout and the routing moves viewPager; the back callback reads
        // pagerAdapter's current page.
        initViewModel();
        initView();
        listenBackPressed();
        // Paired with unRegister in onDestroy; results for this manager come back through
        // onActivityResult.
        mAppUpdateManager.register(this, true);
        initData();

        SpecificDeviceUtil.checkVivoAndShowPushNotify(this);
        // Logs the connection count and mail view mode as analytics events; mAppCallback logs them
        // again on each return to the foreground.
        logFirebaseEvents();

        DelaySendUtil.checkFailedDelaySend(this);
        PermissionUtilities.requestPostNotificationPermission(this);
    }

    private void initViewModel() {
        mCalendarDrawerViewModel = new ViewModelProvider(this).get(CalendarDrawerViewModel.class);
    }

    private void initView() {
        LogUtil.logMessage("initView");

        // Adds the window flag that blurs whatever lies behind this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.activity_main);

        mAppStatusLayer = findViewById(R.id.app_status_layer);
        // The status layer becomes the area where AppStateManager shows messages and action
        // prompts, as used after an event is created or a deep-linked event fails to open.
        mAppStateManager.init(mAppStatusLayer, this);

        mFab = findViewById(R.id.fab);
        mFabAnchorContainer = findViewById(R.id.fab_anchor_container);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        mTabLayoutGroup = findViewById(R.id.tab_layout_group);
        // The tab bar is hidden when the calendar plugin is off; creating the calendar page in
        // PagerAdapter makes it visible again.
        mTabLayoutGroup.setVisibility(CalendarPluginUtils.isCalendarPluginEnabled() ? View.VISIBLE : View.GONE);

        viewPager = findViewById(R.id.root_view_pager);
        // With swiping off, the page changes only on tab taps and setCurrentItem calls, so the
        // tab-selected and page-change callbacks see every switch.
        viewPager.setUserInputEnabled(false); // disable swipe gesture
        viewPager.setAdapter(pagerAdapter);
        // Restores the static tabPosition without animation, before the tab bar is attached.
        viewPager.setCurrentItem(tabPosition, false);

        mTabLayout = findViewById(R.id.root_tab_layout);
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The flags turn on auto refresh, so tabs are rebuilt when the adapter changes, and turn
        // off smooth scroll, so a tab tap jumps straight to its page.
        new TabLayoutMediator(mTabLayout, viewPager, true, false, getTabConfigurationStrategy()).attach();

        // Applies window insets to the root view, the padding view and the FAB anchor container,
        // so content and the FAB stay clear of system bars.
        MailInsetsHelper.applyWindowInsetsOnMainActivity(ActivityExtKt.getRootView(this), findViewById(R.id.padding_view), mFabAnchorContainer);
    }

    private void listenBackPressed() {
        // An enabled callback tied to this activity's lifecycle, so every back press lands here
        // and the activity closes only through the finish call below.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean isBackProcessed = false;
                HostFragment hostFragment = pagerAdapter.getCurrentHostFragment();
                if (hostFragment != null) {
                    // The current host fragment gets the first chance to consume back, for example
                    // to leave a sub-screen; a consumed press disarms the exit flag so the
                    // two-press count starts over.
                    isBackProcessed = hostFragment.handleBack(false);

                    if (isBackProcessed) {
                        mBackPressed = false;
                    }
                }

                if (isBackProcessed) return;

                // First unconsumed press shows the toast and arms the flag; a second within
                // Common.BACK_PRESS_DELAY milliseconds finishes. Pressing at 0 ms and again before
                // the delay exits; after the delay the handler clears the flag and the next press
                // only shows the toast again.
                if (mBackPressed) {
                    finish();
                } else if (!isFinishing()) {
                    mBackPressed = true;
                    Toast.makeText(MainActivity.this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show();
                    // The Handler is bound to the main looper because this runs on the main
                    // thread, so the flag is cleared on the UI thread.
                    new Handler().postDelayed(() -> mBackPressed = false, Common.BACK_PRESS_DELAY);
                }
            }
        });
    }

    private void initData() {
        // Either returns IntentActionNone after discarding the intent, when an edit screen is open
        // or a delayed send is pending, or closes the drawer, resets the calendar page and parses
        // the intent.
        IntentLaunchAction action = getActionFromIntentAndDoReset();
        // An account switch skips all setup below: no passcode callback, no login streams. The
        // switch flag then makes onStart and onResume skip their work.
        if (action instanceof IntentActionSwitchAccount) {
            switchAccount((IntentActionSwitchAccount) action);
            return;
        }

        PassCodeObserver.registerAppCallback(mAppCallback);
        // Each emission of the login-status stream is replaced by the connection manager's current
        // login exception, wrapped so that "no exception" can pass through as a value; RxJava 2
        // streams reject null items.
        ConnectionManager connectionManager = mLoginManager.getWorkEnvironment().getConnectionManager();

        Observable<ValueWrapper<NotLoginException>> loginExceptionObservable = connectionManager
                .getObservableLoginStatusChanged()
                .map(b -> new ValueWrapper<>(connectionManager.getLoginException()));
        // Passes only exceptions that NotLoginExceptionHelper says require a logout.
        mObservableShowLogout = loginExceptionObservable
                .filter(exceptionWrapper -> NotLoginExceptionHelper.isExceptionShouldLogout(exceptionWrapper.get()));
        // Passes only certificate-mismatch exceptions; a wrapped null is dropped here.
        mObservableCertificateDiffer = loginExceptionObservable
                .filter(exceptionWrapper -> {
                    NotLoginException exception = exceptionWrapper.get();
                    return exception != null && exception.isCertificateDiffer();
                });

        // All three subscriptions are active before a page is chosen below.
        subscribeShowLogout();
        subscribeCertificateDiffer();
        subscribeCertificateChange();

        // On first launch a mail action only selects the mail page; onNewIntent goes further
        // through navigateMail, which also opens the draft or thread carried in the intent.
        if (action instanceof IntentActionViewMail) {
            viewPager.setCurrentItem(MAIL_PAGE_INDEX, false);
        } else if (action instanceof IntentActionViewCalendar) {
            navigateCalendar();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped during an account switch, and when injection left the login manager null.
        if (mDoingSwitchAccount || mLoginManager == null) {
            return;
        }

        // Skipped while an account switch is in progress, or when injection was skipped.
        HistoryUtils.checkCurrentLoginData(this, mLoginManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDoingSwitchAccount) {
            return;
        }

        // Starts the push service on every resume except during an account switch.
        PushUtil.startPushService(this);

        // If the calendar plugin was turned off while the app was away, the mail page is forced;
        // viewPager is null only when onCreate returned before initView.
        if (viewPager != null && !CalendarPluginUtils.isCalendarPluginEnabled()) {
            viewPager.setCurrentItem(MAIL_PAGE_INDEX, false);
        }
    }

    /**
     * Called from onCreate and again from mAppCallback.onForeground.
     */
    private void logFirebaseEvents() {
        logConnectionCount();
        logEmailViewMode();
    }

    private void logConnectionCount() {
        int connectionCount = LoginUtil.INSTANCE.getCurrentConnectionCount(this);
        FirebaseEventUtil.logSwitchAccountInfo(connectionCount);
    }

    private void logEmailViewMode() {
        boolean isConversationMode = ConversationModeUtil.isCurrentUseConversationMode();
        FirebaseEventUtil.logEmailViewMode(isConversationMode);
    }

    @Override
    protected void setupActivityComponent() {
        // With no user component the method returns early and every @Inject field stays null; the
        // null checks in onCreate, onStart and onDestroy exist for that case.
        UserComponent userComponent = getUserComponent();
        if (userComponent == null)
            return;

        // Builds the activity subcomponent bound to this instance and fills the @Inject fields.
        userComponent.generateMainActivitySubComponentBuilder()
                .activity(this)
                .build()
                .inject(MainActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent in the routing and navigate helpers below reads
        // the new extras.
        setIntent(intent);

        // Intents are ignored until the GDPRHelper agreement is accepted; the stored intent has
        // already been replaced.
        if (!GDPRHelper.getAgreementInfo(this).isAgreed()) return;

        // Unlike initData, a mail action here also opens the draft or thread from the intent, and
        // the login streams are not rebuilt.
        IntentLaunchAction action = getActionFromIntentAndDoReset();
        if (action instanceof IntentActionSwitchAccount) {
            switchAccount((IntentActionSwitchAccount) action);
        } else if (action instanceof IntentActionViewMail) {
            navigateMail();
        } else if (action instanceof IntentActionViewCalendar) {
            navigateCalendar();
        }
    }

    /**
     * When the calendar edit screen is showing or a delayed send is active, the stored intent is
     * swapped for an empty one so the launch is dropped and later getIntent reads do not replay
     * it. Otherwise the drawer is closed and the calendar page reset before parsing. Needs
     * mDrawerLayout, so it runs only after initView.
     */
    private IntentLaunchAction getActionFromIntentAndDoReset() {
        HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
        if ((hostCalendarFragment != null && hostCalendarFragment.isEditFragmentShowing())
                || DelaySendUtil.isWithDelaySend()) {
            setIntent(new Intent());
            return IntentActionNone.INSTANCE;
        }

        mDrawerLayout.close();
        if (hostCalendarFragment != null) hostCalendarFragment.resetForNavigation();
        return LaunchUtils.getActionFromIntent(getIntent(), this);
    }

    private void switchAccount(IntentActionSwitchAccount action) {
        // Set before the helper starts, so lifecycle callbacks fired during the switch see it.
        mDoingSwitchAccount = true;
        HistoryRecord historyRecord = action.getHistoryRecord();

        Intent switchedIntent = getIntent();
        // Strips the account id from this activity's own intent, which is also the one handed to
        // the helper, so that intent no longer names an account.
        LaunchUtils.removeDsAccountId(switchedIntent);
        mSwitchLoginHelperWithUI.switchAccount(historyRecord, switchedIntent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 185 is handled, by passing the result code to the update manager;
        // other codes reach only the superclass.
        switch (requestCode) {
            case 185:
                mAppUpdateManager.onActivityResult(resultCode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each step is guarded, because onCreate may have returned early or injection may have
        // been skipped; all of it runs before super.onDestroy.
        disposeShowLogout();
        disposeCertificateDiffer();
        disposeCertificateItemChanged();
        PassCodeObserver.unregisterAppCallback(mAppCallback);

        if (mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unRegister();
        }
        if (mSwitchLoginHelperWithUI != null) {
            mSwitchLoginHelperWithUI.release();
        }

        if (mAppStateManager != null) {
            mAppStateManager.release(mAppStatusLayer);
        }

        super.onDestroy();
    }

    /**
     * Registered in initData only after the streams exist. Foreground subscribes to the
     * certificate-mismatch stream again, since take(1) ends each subscription after one item;
     * background disposes it, so that dialog is never raised while the app is in the background.
     */
    private final PassCodeObserver.AppCallback mAppCallback = new PassCodeObserver.AppCallback() {
        @Override
        public void onForeground() {
            subscribeCertificateDiffer();
            logFirebaseEvents();
        }

        @Override
        public void onBackground() {
            disposeCertificateDiffer();
        }
    };

    private void subscribeShowLogout() {
        // take(1) makes this a one-shot: the first qualifying exception shows one dialog, and
        // later ones are ignored because nothing subscribes again. Items are moved to the main
        // thread because the handler builds dialogs.
        mDisposableShowLogout = mObservableShowLogout.take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notLoginExceptionWrapper -> {
                    // Recoverable exceptions offer a choice between logging out and editing the
                    // connection; others allow only logging out.
                    if (LoginExceptionUtil.isRecoverableException(notLoginExceptionWrapper.get())) {
                        showLogoutOrEditConnectionDialog();
                    } else {
                        showLogoutDialog();
                    }
                });
    }

    private void showLogoutOrEditConnectionDialog() {
        // Not cancelable, so the user must pick one of the two buttons.
        new AlertDialog.Builder(this)
                .setMessage(R.string.str_session_expired_edit_connection_or_login_again)
                .setPositiveButton(R.string.logout_title, (dialog, which) -> {
                    LogoutUtils.logoutWithRemoveData(this, mLoginManager);
                })
                .setNegativeButton(R.string.str_edit_connection, (dialog, which) -> {
                    // Edit connection opens the login screen prefilled with the current login data
                    // rather than removing any data.
                    LoginData loginData = HistoryUtils.getCurrentLoginData(mLoginManager.getWorkEnvironment());
                    ActivityUtil.INSTANCE.navigateToLoginActivity(this, loginData, AppLoginActivity.class, true);
                })
                .setCancelable(false)
                .show();
    }

    private void showLogoutDialog() {
        // Not cancelable; its only button logs out and removes local data.
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_title)
                .setMessage(R.string.session_expired_login_again)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    LogoutUtils.logoutWithRemoveData(this, mLoginManager);
                })
                .setCancelable(false)
                .show();
    }

    private void subscribeCertificateDiffer() {
        // Creates a new one-shot subscription each time; mAppCallback disposes it on background,
        // and each foreground creates a new one.
        mDisposableCertificateDiffer = mObservableCertificateDiffer.take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notLoginExceptionWrapper -> {
                    NotLoginException exception = notLoginExceptionWrapper.get();
                    mNotLoginExceptionHelper.showDialogForCertificateDiffer(exception);
                });
    }

    private void subscribeCertificateChange() {
        // Emissions of false are filtered out; each true from certificate storage checks whether a
        // stale certificate exception can be cleared.
        mDisposableCertificateItemChanged = CertificateStorageManager
                .getObservableIsLegalOrTrustedCertificate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(isLegalOrTrusted -> isLegalOrTrusted)
                .subscribe(isLegalOrTrusted -> clearCertificateExceptionIfNecessary());
    }

    /**
     * Clears the stored login exception only when it is a certificate mismatch, so other login
     * errors stay in place for the logout stream.
     */
    private void clearCertificateExceptionIfNecessary() {
        ConnectionManager connectionManager = mLoginManager.getWorkEnvironment().getConnectionManager();
        NotLoginException exception = connectionManager.getLoginException();
        if (exception != null && exception.isCertificateDiffer()) {
            connectionManager.clearLoginException();
        }
    }

    /**
     * Null- and state-checked, so calling it when the subscription never started, or has already
     * finished after take(1), does nothing.
     */
    private void disposeShowLogout() {
        if (mDisposableShowLogout != null && !mDisposableShowLogout.isDisposed()) {
            mDisposableShowLogout.dispose();
        }
    }

    private void disposeCertificateDiffer() {
        if (mDisposableCertificateDiffer != null && !mDisposableCertificateDiffer.isDisposed()) {
            mDisposableCertificateDiffer.dispose();
        }
    }

    private void disposeCertificateItemChanged() {
        if (mDisposableCertificateItemChanged != null && !mDisposableCertificateItemChanged.isDisposed()) {
            mDisposableCertificateItemChanged.dispose();
        }
    }

    @Override
    public void onFixLoginError() {
        mNotLoginExceptionHelper.fixLoginError();
    }

    @Override
    public void showAlert(final int titleResId, String messageString) {
        AlertUtil.showAlert(this, titleResId, messageString);
    }

    /**
     * Returns a new weak reference on each call; its referent is null if onCreate returned before
     * initView.
     */
    @Override
    public WeakReference<DrawerLayout> getDrawerLayout() {
        return new WeakReference<>(mDrawerLayout);
    }

    @Override
    public WeakReference<FloatingActionButton> getFloatingActionButton() {
        return new WeakReference<>(mFab);
    }

    @Override
    public WeakReference<Group> getTabLayoutGroup() {
        return new WeakReference<>(mTabLayoutGroup);
    }

    @Override
    public void onOpenConnections() {
        SynoLog.i(LOG_TAG, "onOpenConnections");
        startActivity(new Intent(this, AllConnectionActivity.class));
    }

    @Override
    public void onOpenSetting() {
        SynoLog.i(LOG_TAG, "onOpenSetting");
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("is_login", true);
        startActivity(intent);
    }

    @Override
    public void onCloseDrawer() {
        // Fails when onCreate returned before initView, since mDrawerLayout is then null.
        mDrawerLayout.close();
    }

    /**
     * Shared by initView, which adds it to the tab bar, and onDestroy, which removes it.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Stored before setupFabPosition, which reads the static field rather than the
            // argument.
            tabPosition = position;
            HostFragment fragment = pagerAdapter.getCurrentHostFragment();
            if (fragment != null) fragment.invalidateTabAndDrawerLayout();

            // The FAB is moved and the drawer closed before the drawer fragment is swapped for the
            // new tab.
            setupFabPosition();
            mDrawerLayout.close();
            replaceDrawerFragment(position);
        }

        // Moves the FAB anchor guideline. On mail it sits at primary/(primary+secondary): weights
        // 2 and 3 give 2/5 = 0.4, the edge of the primary column; on calendar it is 1, full width.
        // The float casts stop 2/5 from becoming 0 through integer division.
        private void setupFabPosition() {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mFabAnchorContainer);
            if (tabPosition == MAIL_PAGE_INDEX) {
                int mailGuidePercentPrimary = getResources().getInteger(R.integer.mail_container_primary_weight);
                int mailGuidePercentSecondary = getResources().getInteger(R.integer.mail_container_secondary_weight);
                float percent = (float) mailGuidePercentPrimary / (float) (mailGuidePercentPrimary + mailGuidePercentSecondary);
                constraintSet.setGuidelinePercent(R.id.fab_anchor_guideline, percent);
            } else {
                constraintSet.setGuidelinePercent(R.id.fab_anchor_guideline, 1f);
            }
            constraintSet.applyTo(mFabAnchorContainer);
        }

        private void replaceDrawerFragment(int position) {
            Fragment drawerFragment = position == MAIL_PAGE_INDEX ? mMailDrawerFragment : mCalendarDrawerFragment;
            String tag = position == MAIL_PAGE_INDEX ? "mail" : "calendar";
            // Pops at most one back stack entry synchronously before the replace, so an entry
            // pushed on the activity's stack is dropped along with the old drawer.
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_container, drawerFragment, tag)
                    .commit();
        }


        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab acts in place: calendar lets its host fragment react,
            // mail scrolls the thread list to the top; each does nothing if its page has not been
            // created.
            if (tab.getPosition() == CALENDAR_PAGE_INDEX) {
                HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
                if (hostCalendarFragment != null) {
                    hostCalendarFragment.handleCalendarTabReselected();
                }
            } else if (tab.getPosition() == MAIL_PAGE_INDEX) {
                HostMailFragment hostMailFragment = getHostMailFragment();
                if (hostMailFragment != null) {
                    hostMailFragment.scrollThreadListToTop();
                }
            }
        }
    };

    private TabLayoutMediator.TabConfigurationStrategy getTabConfigurationStrategy() {
        // Called by the mediator for each tab; positions other than the two page indices get no
        // custom view, though getItemCount always reports two.
        return (tab, position) -> {
            if (position == MAIL_PAGE_INDEX) {
                setCustomTabItemView(tab, R.drawable.tab_icon_mail, R.string.mail);
            } else if (position == CALENDAR_PAGE_INDEX) {
                setCustomTabItemView(tab, R.drawable.tab_icon_calendar, R.string.calendar);
            }
        };
    }

    private void setCustomTabItemView(TabLayout.Tab tab, int iconResId, int titleResId) {
        // custom_tabitem must contain an ImageView with id icon and a TextView with id text, or
        // the casts below fail.
        tab.setCustomView(R.layout.custom_tabitem);
        View customView = tab.getCustomView();
        if (customView != null) {
            ((ImageView) customView.findViewById(R.id.icon)).setImageResource(iconResId);
            ((TextView) customView.findViewById(R.id.text)).setText(titleResId);
        }
    }

    /**
     * Adapter for the two pages. FragmentStateAdapter tags each page fragment "f" plus its item id
     * in the activity's fragment manager, and getHostFragment looks the page up by that tag.
     */
    private class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(@NonNull MainActivity activity) {
            super(activity);
        }

        @Override
        public long getItemId(int position) {
            // The default item id is the position, so page 1's fragment is tagged "f1".
            return super.getItemId(position);
        }

        private HostMailFragment hostMailFragment;
        private HostCalendarFragment hostCalendarFragment;

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position beyond the two known pages throws.
            switch (position) {
                case MAIL_PAGE_INDEX:
                    hostMailFragment = createHostMailFragment();
                    return hostMailFragment;
                case CALENDAR_PAGE_INDEX:
                    hostCalendarFragment = createHostCalendarFragment();
                    return hostCalendarFragment;
                default:
                    throw new IllegalArgumentException("Invalid position");
            }
        }

        /**
         * Resolves the page currently selected in viewPager; null until that page's fragment has
         * been created.
         */
        public HostFragment getCurrentHostFragment() {
            return getHostFragment(viewPager.getCurrentItem());
        }

        public HostFragment getHostFragment(int index) {
            // Returns null when the page has not been created yet, so every caller null-checks the
            // result.
            return (HostFragment) getSupportFragmentManager().findFragmentByTag("f" + getItemId(index));
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        private HostMailFragment createHostMailFragment() {
            return new HostMailFragment();
        }

        private HostCalendarFragment createHostCalendarFragment() {
            // Creating the calendar page always shows the tab bar, even when initView hid it.
            mTabLayoutGroup.setVisibility(View.VISIBLE);
            // The calendar's starting view is parsed from the activity's current intent at
            // creation time.
            return HostCalendarFragment.getFragment(LaunchUtils.parseCalendarStart(getIntent()));
        }
    }

    public void openCalendarEventEditFragment(SimpleDateEvent simpleDateEvent, String eventType, FireBaseEvent.CalendarEventEditEntry entry) {
        // The editor is chosen inside the callback, after any suggestion dialog, so accepting the
        // dialog's set-as-default button leads to the in-app event editor.
        checkToShowDefaultCalendarSuggestion(() -> {
            Runnable showEditFragmentRunnable;
            // The in-app editor is used only when the default calendar is that type and the plugin
            // is supported; otherwise the simple date event dialog opens.
            if (PreferenceUtilities.getDefaultCalendar() == PreferenceUtilities.PreferenceCalendarType.SynoCalendar
                    && CalendarPluginUtils.isSupportCalendarPlugin()) {
                // show the Synology Calendar event editor.
                showEditFragmentRunnable = () -> {
                    CalendarEventEditFragment calendarEventEditFragment = new CalendarEventEditFragment();
                    Bundle bundle = CalendarEventEditViewModel.createArgument(simpleDateEvent, eventType, entry);
                    HostCalendarViewComponentProvider componentProvider = getHostCalendarViewComponentProvider();
                    calendarEventEditFragment.setArguments(bundle);
                    calendarEventEditFragment.setHostCalendarViewComponentProvider(componentProvider);
                    // The fragment gets a component provider whose callback reports new events
                    // back to this activity.
                    calendarEventEditFragment.show(getSupportFragmentManager(), "CALENDAR_EDIT");
                };
            } else {
                // call mail default creation dialog.
                showEditFragmentRunnable = () ->
                        EditSimpleDateEventFragment.newInstance(simpleDateEvent).show(getSupportFragmentManager(), "");
            }
            showEditFragmentRunnable.run();
        });
    }

    private void checkToShowDefaultCalendarSuggestion(Runnable runnable) {
        // Runs the action at once when the default is already the in-app calendar, the calendar
        // tab is off, or the suggestion has been turned off; for example, a different default, the
        // tab on and the suggestion on shows the dialog.
        boolean isUseSynoCalendar = PreferenceUtilities.getDefaultCalendar() == PreferenceUtilities.PreferenceCalendarType.SynoCalendar;
        boolean enableCalendarTab = CalendarPluginUtils.isCalendarPluginEnabled();
        boolean showSuggestion = CalendarPreferenceUtils.getShowDefaultCalendarSuggestion();

        if (isUseSynoCalendar || !enableCalendarTab || !showSuggestion) {
            runnable.run();
            return;
        }

        // Shown on the UI thread. Dismissal by either button turns the suggestion off for good,
        // and both buttons then run the action, the positive one after switching the default.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.default_calendar_suggestion)
                .setOnDismissListener(dialog -> CalendarPreferenceUtils.setNotShowDefaultCalendarSuggestion())
                .setPositiveButton(R.string.set_as_synology_calendar, (dialog, which) -> {
                    PreferenceUtilities.setDefaultCalendarAsSyno();
                    runnable.run();
                })
                .setNegativeButton(R.string.use_original_settings, (dialog, which) -> runnable.run())
                .show());
    }

    private HostCalendarViewComponentProvider getHostCalendarViewComponentProvider() {
        // Provider for an edit screen opened from the activity rather than the calendar page: its
        // navigation reference wraps null, and only event creation and invite mail do anything.
        return new HostCalendarViewComponentProvider() {
            @Override
            public WeakReference<CalendarViewNavigation> getCalendarViewNavigation() {
                return new WeakReference<CalendarViewNavigation>(null);
            }

            @Override
            public WeakReference<HostCalendarViewCallback> getHostCalendarViewCallback() {
                return new WeakReference<HostCalendarViewCallback>(new HostCalendarViewCallback() {
                    @Override
                    public void onEventCreated(CalendarEvent event, boolean isDavEvent) {
                        showCreatedSnakebar(event);
                        refreshCalendarEventsViewModel(isDavEvent);
                    }

                    @Override
                    public void onEventChanged(CalendarEvent event, boolean isDavEvent) {
                    }

                    @Override
                    public void onEventRemoved(CalendarEvent event, boolean isDavEvent) {
                    }

                    @Override
                    public void confirmSendInviteMail(CalendarInviteMailUtil.InviteMailInfo info, Map<CalendarEventParticipant, String> additionalInfo) {
                        // Sends invite mail through a dialog, holding this activity only weakly.
                        CalendarInviteMailUtil.sendMailWithDialog(new WeakReference<>(MainActivity.this), info, additionalInfo);
                    }
                });
            }

            private void showCreatedSnakebar(CalendarEvent event) {
                // With the calendar tab on, the confirmation offers a jump to the event's start
                // date; otherwise it is a plain message.
                if (CalendarPluginUtils.isCalendarPluginEnabled()) {
                    mAppStateManager.setAsAction(R.string.go_event_date, R.string.calendar_event_create_success, (view) -> {
                        LocalDate date = event.getStartDateTime().toLocalDate();
                        navigateCalendarDate(date);
                    });
                } else {
                    mAppStateManager.setAsSimpleMessage(R.string.calendar_event_create_success);
                }
            }

            private void refreshCalendarEventsViewModel(boolean isDavEvent) {
                // Refreshes only when the calendar page fragment exists.
                HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
                if (hostCalendarFragment != null) {
                    hostCalendarFragment.refreshCalendarEvent(isDavEvent);
                }
            }
        };
    }

    private void navigateMail() {
        // Selects the mail page first; the intent is handled only when the mail host fragment
        // exists, otherwise only the page changes.
        viewPager.setCurrentItem(MAIL_PAGE_INDEX, false);
        HostMailFragment hostMailFragment = getHostMailFragment();
        if (hostMailFragment != null) {
            Intent intent = getIntent();
            // An intent carrying a draft id cancels that draft's delayed send, passing mailbox,
            // encryption and signature flags; any other intent opens a thread or message list.
            if (LaunchUtils.containsDraftId(intent)) {
                hostMailFragment.onCancelDelaySend(LaunchUtils.getDraftId(intent), LaunchUtils.getMailboxId(intent),
                        LaunchUtils.getEnableEncryption(intent), LaunchUtils.getEnableSignature(intent));
            } else {
                hostMailFragment.openThreadOrMessageList(getIntent());
            }
        }
    }

    private void navigateCalendar() {
        Intent intent = getIntent();
        IfCalendarDateTimeIdentify identify = LaunchUtils.getCalendarDateTimeIdentify(intent);
        CalendarInviteEventIdentify inviteIdentify = LaunchUtils.getCalendarInvitedEventIdentify(intent);

        // Priority: an exact date-time identity, then an invite identity, then a plain date; with
        // neither identity nor date only the page switches.
        if (identify != null) {
            navigateCalendarEvent(identify);
        } else if (inviteIdentify != null) {
            navigateCalendarEvent(inviteIdentify);
        } else {
            LocalDate date = LaunchUtils.getDate(intent);
            if (date != null) {
                // The date is set while the page is not yet selected, and only if the calendar
                // fragment already exists.
                tryToSetCalendarPageDisplayDate(date);
            }

            viewPager.setCurrentItem(CALENDAR_PAGE_INDEX, false);
        }
    }

    private void navigateCalendarEvent(IfCalendarDateTimeIdentify identify) {
        // Day is taken from the identity's start date-time; the query then looks for an event at
        // that exact time.
        LocalDate date = IfCalendarDateTimeIdentify.getStartDateTime(identify).toLocalDate();
        navigateCalendarEvent(date, getCalendarEventLiveData(date, () -> CalendarEventUtils.queryEventWithExactTime(this, identify)));
    }

    private void navigateCalendarEvent(CalendarInviteEventIdentify inviteIdentify) {
        // Day is the invite's main start epoch second converted in the device's time zone; the
        // query finds the first invite event matching the iCal UID and recurrence id.
        LocalDate date = DateTimeUtilities.getLocalDate(inviteIdentify.getMainEpochSecondStart(), ZoneId.systemDefault());
        String icalUid = inviteIdentify.getIcalUid();
        String recurrenceId = inviteIdentify.getRecurrenceId();
        navigateCalendarEvent(date, getCalendarEventLiveData(date, () -> CalendarEventUtils.queryFirstInviteEvent(this, icalUid, recurrenceId)));
    }

    private void navigateCalendarEvent(LocalDate date, LiveData<ValueWrapper<CalendarEvent>> calendarEventLiveData) {
        // The date is set now if possible; the event is opened only once the observer below sees
        // the calendar page as current.
        tryToSetCalendarPageDisplayDate(date);

        LiveData<Pair<Boolean, ValueWrapper<CalendarEvent>>> observable =
                LiveDataExt.combineLatest(getIsCalendarPageLiveData(), calendarEventLiveData,
                        (isCalendarPage, calendarEventWrapper) ->
                                new Pair<>(isCalendarPage, calendarEventWrapper));
        observable
                .observe(this, new Observer<Pair<Boolean, ValueWrapper<CalendarEvent>>>() {
                    @Override
                    public void onChanged(Pair<Boolean, ValueWrapper<CalendarEvent>> pair) {
                        // Pairs from before the calendar page became current are skipped, and the
                        // observer keeps waiting.
                        boolean isCalendarPage = pair.getFirst();

                        if (!isCalendarPage)
                            return;

                        ValueWrapper<CalendarEvent> calendarEventWrapper = pair.getSecond();

                        CalendarEvent calendarEvent = calendarEventWrapper.get();
                        if (calendarEvent != null) {
                            // A calendar hidden in the list blocks the open and shows an error.
                            if (mCalendarManager.isCalendarHiddenInList(calendarEvent.getOriginalCalId())) {
                                mAppStateManager.setAsSimpleMessage(R.string.error_calendar_hidden_in_list);
                                return;
                            } else {
                                // The event's calendar is made visible first; the event opens only
                                // if that succeeds and the calendar page exists.
                                boolean isSuccess = mCalendarDrawerViewModel.setCalendarAsShow(calendarEvent.getOriginalCalId());

                                HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
                                if (isSuccess && hostCalendarFragment != null)
                                    hostCalendarFragment.openEvent(calendarEvent);
                            }
                        } else {
                            // A null query result, meaning no matching event was found, shows an
                            // initialization error.
                            mAppStateManager.setAsSimpleMessage(R.string.error_calendar_event_initialize);
                        }

                        // One-shot: after a found or missing event is handled, the observer
                        // detaches so later emissions are ignored.
                        observable.removeObserver(this);
                    }
                });
    }

    private void navigateCalendarDate(LocalDate date) {
        // The date is set now if the calendar page exists, and set again once the calendar page is
        // current.
        tryToSetCalendarPageDisplayDate(date);

        // The observer is tied to this activity's lifecycle.
        getIsCalendarPageLiveData().observe(this, isCalendarPage -> {
            if (isCalendarPage) {
                HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
                if (hostCalendarFragment != null)
                    hostCalendarFragment.setDisplayDate(date);
            }
        });
    }

    private LiveData<Boolean> getIsCalendarPageLiveData() {
        // Starts as true when calendar is already current; otherwise it starts as false and the
        // page is switched below.
        boolean isCalendarPage = viewPager.getCurrentItem() == CALENDAR_PAGE_INDEX;
        MutableLiveData<Boolean> isCalendarPageLiveData = new MutableLiveData<>(isCalendarPage);
        if (!isCalendarPage) {
            final ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // The callback removes itself after the first match, so the LiveData moves
                    // from false to true once at most.
                    if (position == CALENDAR_PAGE_INDEX) {
                        isCalendarPageLiveData.postValue(true);
                        viewPager.unregisterOnPageChangeCallback(this);
                    }
                }
            };
            // Registered before setCurrentItem so the resulting onPageSelected is seen; postValue
            // delivers true on the main thread later.
            viewPager.registerOnPageChangeCallback(callback);
            viewPager.setCurrentItem(CALENDAR_PAGE_INDEX, false);
        }
        return isCalendarPageLiveData;
    }

    private LiveData<ValueWrapper<CalendarEvent>> getCalendarEventLiveData(LocalDate date, Function0<CalendarEvent> queryEvent) {
        MutableLiveData<ValueWrapper<CalendarEvent>> calendarEventLiveData = new MutableLiveData<>();
        // Lists events for the single-day range date to date. When the listing callback runs, its
        // argument is ignored and the given query's result, possibly null, is posted wrapped;
        // until then the LiveData has no value.
        CalendarEventHelper.listEvent(date, date,
                ignored -> {
                    CalendarEvent calendarEvent = queryEvent.invoke();
                    calendarEventLiveData.postValue(new ValueWrapper<>(calendarEvent));
                    return Unit.INSTANCE;
                });
        return calendarEventLiveData;
    }

    private void tryToSetCalendarPageDisplayDate(LocalDate date) {
        HostCalendarFragment hostCalendarFragment = getHostCalendarFragment();
        // Does nothing when the calendar page fragment has not been created.
        if (hostCalendarFragment != null) {
            hostCalendarFragment.setDisplayDate(date);
        }
    }

    private HostMailFragment getHostMailFragment() {
        // Null when the mail page has not been created.
        return (HostMailFragment) pagerAdapter.getHostFragment(MAIL_PAGE_INDEX);
    }

    private HostCalendarFragment getHostCalendarFragment() {
        // Null when the calendar page has not been created.
        return (HostCalendarFragment) pagerAdapter.getHostFragment(CALENDAR_PAGE_INDEX);
    }

    @Override
    public CustomProgressDialog generateProgressDialog() {
        // Returns null while the activity is finishing or destroyed, so callers must handle a null
        // dialog.
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        return CustomProgressDialog.newInstance(this);
    }
}
