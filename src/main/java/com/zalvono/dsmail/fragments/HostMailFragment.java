/*
 * Hosts the mail screen inside MainActivity and routes child-fragment navigation through a
 * single-column or two-column controller, chosen by whether the inflated layout has a secondary
 * container. On view creation it opens content from the launch intent or the slide menu selection,
 * subscribes to sync, login and quota events, and may show one tutorial. Opening a data source or
 * notification target updates shared state at once but defers the controller call until a
 * BehaviorSubject of resume state emits true. Child fragments reach it through the implemented
 * Callbacks to open threads, search, contacts or the composer, which is started only after quota
 * and SMTP checks. Back stack, selection and search changes each refresh the toolbar icon, titles,
 * floating button, tab group and drawer lock.
 */
package com.zalvono.dsmail.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalvono.dsmail.LaunchUtils;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.ComposerActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.controller.MailFragmentController;
import com.zalvono.dsmail.activities.controller.MailSingleColumnFragmentController;
import com.zalvono.dsmail.activities.controller.MailTwoColumnsFragmentController;
import com.zalvono.dsmail.databinding.FragmentHostMailBinding;
import com.zalvono.dsmail.ext.FragmentExtKt;
import com.zalvono.dsmail.fragments.ai.AIAssistantTutorialFragment;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils;
import com.zalvono.dsmail.model.contact.data.SimpleContact;
import com.zalvono.dsmail.model.data.CompositionInfo;
import com.zalvono.dsmail.model.data.MailClientQuotaInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;
import com.zalvono.dsmail.model.firebase.FireBaseEvent;
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.sync.SyncAction;
import com.zalvono.dsmail.repository.AIRepository;
import com.zalvono.dsmail.util.ConversationModeUtil;
import com.zalvono.dsmail.util.DeviceUtilities;
import com.zalvono.dsmail.util.InAppReviewHelper;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.MailInsetsHelper;
import com.zalvono.dsmail.util.WarningHelper;
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper;
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo;
import com.zalvono.sylibx.passcode.PassCodeObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Inject;

/**
 * Implements the child fragments' callback interfaces, so thread list, search, contact and message
 * view fragments send their navigation and compose requests here, and most are forwarded to
 * mFragmentController.
 */
public class HostMailFragment extends HostFragment implements ThreadListPageFragment.Callbacks,
        SearchFragment.Callbacks,
        ContactProfileFragment.Callbacks,
        ContactListFragment.Callbacks,
        MultipleMessageViewFragment.Callbacks,
        AIAssistantTutorialFragment.Callback,
        AutoReplyTutorialFragment.Callback {
    private static final String LOG_TAG = "RootMailFragment";
    private ImageView mWarningIcon;
    /**
     * Built in setupFragmentController, from onCreate on recreation and again from initView; many
     * methods below dereference it without a null check, so it must exist before any view event or
     * callback arrives.
     */
    private MailFragmentController mFragmentController;

    public static final String BACKSTACK_NAME_OPEN_THREAD = "open_thread";
    public static final String BACKSTACK_NAME_OPEN_SEARCH = "open_search";
    public static final String BACKSTACK_NAME_OPEN_CONTACT_PROFILE = "open_contact_profile";
    public static final String BACKSTACK_NAME_OPEN_CONTACT_LIST = "open_contact_list";

    public static final String NAVIGATION_CONTENT_DESCRIPTION = "navigation content";

    @Inject
    AppStateManager mAppStateManager;
    @Inject
    SlideMenuConfigManager mSlideMenuConfigManager;
    @Inject
    DataSetManager mDataSetManager;
    @Inject
    AccountManager mAccountManager;
    @Inject
    BackgroundSyncManager mBackgroundSyncManager;
    @Inject
    DataSourceManager mDataSourceManager;

    private Toolbar mPrimaryToolbar;
    private Toolbar mSecondaryToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    private Disposable mDisposableSlideMenuSelectionChanged;
    private Disposable mDisposableServerConversationMode;
    private Disposable mDisposableOpenDataSource;
    private Disposable mDisposableOnAction;
    private Disposable mDisposableOnLoginExceptionChanged;
    private Disposable mDisposableQuotaInfoChanged;
    private Disposable mDisposableOpenNavigationMailInfo;
    private View mSecondaryContainer;
    /**
     * Non-null only while the thread list is in selection mode; isInActionMode reads it to hide
     * the floating button and tabs and to lock the drawer.
     */
    private ActionMode mActionMode = null;
    /**
     * Starts as the "none" info so the first openDataSource call with a real source passes the
     * equality check; also supplies the data source for new compositions from the floating button
     * and the AI tutorial.
     */
    private DataSourceInfo mSlideMenuDataSourceInfo = DataSourceInfo.generateByNone();

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so a deferred open subscribed
     * while resumed runs at once, while one subscribed while paused waits for the next true;
     * nothing is replayed before the first onResume.
     */
    private final Subject<Boolean> mSubjectOnResume = BehaviorSubject.create();

    /**
     * Registered in observeEvents and unregistered in both onDestroyView and onDestroy; on
     * foreground it refreshes the normal data set's thread previews.
     */
    private final PassCodeObserver.AppCallback mAppCallback = new PassCodeObserver.AppCallback() {
        @Override
        public void onForeground() {
            forceReloadDataSetNormal();
        }

        private void forceReloadDataSetNormal() {
            mDataSetManager.getDataSetForNormal().updateThreadPreviewList();
        }

        @Override
        public void onBackground() {

        }
    };
    /**
     * Pushing or popping a child fragment can change whether the screen is at root level, which
     * decides the navigation icon, warning icon, floating button, tab visibility and drawer lock,
     * so all of them are recomputed.
     */
    private final FragmentManager.OnBackStackChangedListener onBackStackChangedListener = () -> {
        invalidateToolbar();
        setupTitle();
        setupFloatingActionButtonVisibility();
        invalidateTabAndDrawerLayout();
    };

    /**
     * Only two action types give feedback: an undo message shows an action with an undo button, a
     * plain message shows simple text, and any other type is ignored.
     */
    private final Consumer<SyncAction> mActionConsumer = new Consumer<SyncAction>() {
        @Override
        public void accept(final SyncAction action) {
            if (action.getActionType() == SyncAction.ActionInfo.TYPE.MESSAGE_UNDO) {
                // The listener captures this exact action, so tapping undo reverts the action that
                // produced the message even if later actions arrive.
                View.OnClickListener onClickListener = view ->
                        StatusManager.getCacheManagerInstance().applyUndoSyncAction(action);
                mAppStateManager.setAsAction(
                        R.string.action_undo,
                        action.getResIdDescription(),
                        onClickListener);
            } else if (action.getActionType() == SyncAction.ActionInfo.TYPE.MESSAGE) {
                mAppStateManager.setAsSimpleMessage(action.getResIdDescription());
            }
        }
    };


    @Override
    protected void setupFragmentComponent() {
        // Injection must run before any of the @Inject managers are used by the lifecycle methods
        // below.
        getUserFragmentComponent().inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the controller is built before the view exists, using the static
        // MainActivity.isTwoColumns value; initView later replaces it with one matching the layout
        // actually inflated.
        if (savedInstanceState != null) {
            setupFragmentController();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentHostMailBinding binding = FragmentHostMailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Observed with the view lifecycle owner so the observer stops when the view is destroyed;
        // a mode switch closes the drawer, leaves the open thread and then starts the in-app
        // review flow.
        ConversationModeUtil.getLiveDataOnSwitchMode().observe(getViewLifecycleOwner(), switched -> {
            DrawerLayout drawerLayout = getDrawerLayout();
            if (drawerLayout != null) {
                drawerLayout.close();
            }

            onLeaveThread();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                InAppReviewHelper.startReviewFlow(activity);
            }
        });

        // While an account switch is in progress, no content is opened, no events are subscribed
        // and no tutorial is shown; the dispose helpers used later tolerate the resulting null
        // disposables.
        if (!getMainActivity().mDoingSwitchAccount) {
            openThreadOrMessageList(getMainActivity().getIntent());
            observeEvents();
            showTutorial();
        }
    }

    private void showTutorial() {
        // The AI tutorial takes priority, so at most one tutorial is shown per view creation, and
        // the auto-reply tutorial only when the AI one is not due.
        if (AIRepository.canUseAI() && PreferenceUtilities.getShowAIAssistantTutorial()) {
            AIAssistantTutorialFragment fragment = new AIAssistantTutorialFragment();
            FragmentExtKt.showWithCheck(fragment, getChildFragmentManager(), "");
        } else if (PreferenceUtilities.getShowAutoReplyTutorial()) {
            AutoReplyTutorialFragment fragment = new AutoReplyTutorialFragment();
            FragmentExtKt.showWithCheck(fragment, getChildFragmentManager(), "");
        }
    }

    private void setupWarningIcon(MailClientQuotaInfo quotaInfo) {
        // The warning icon is only meaningful beside the drawer icon, so away from root it is
        // always hidden; callers pass null when re-evaluating after login or toolbar changes and
        // the quota stream passes its current info.
        if (isAtRootLevel()) {
            int visibility = WarningHelper.showDrawerSettingWarning(quotaInfo)
                    ? View.VISIBLE
                    : View.GONE;
            mWarningIcon.setVisibility(visibility);
        } else {
            mWarningIcon.setVisibility(View.GONE);
        }
    }

    private void initView(@NonNull View view) {
        mWarningIcon = view.findViewById(R.id.iv_warning);
        mPrimaryToolbar = view.findViewById(R.id.primary_toolbar);
        mSecondaryToolbar = view.findViewById(R.id.secondary_toolbar);
        mSecondaryContainer = view.findViewById(R.id.container_secondary);

        // Without hardware WebView rendering support the secondary container is forced to a
        // software layer; the null check covers layouts without that container.
        if (!DeviceUtilities.supportWebViewHardwareRender() && mSecondaryContainer != null) {
            mSecondaryContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Two-column mode means the inflated layout has a secondary container; the static flag
        // must be set before setupFragmentController reads it, so these two lines cannot swap.
        MainActivity.isTwoColumns = isWithSecondaryContainer();
        setupFragmentController();

        // Paired with the removal in onDestroyView, so a recreated view does not leave a second
        // listener on the same child fragment manager.
        getChildFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        setupDrawerListener();
        setupToolBar();
        setupTitle();
        MailInsetsHelper.INSTANCE.applyWindowInsetsOnHostFragment(view);
        LogUtil.logMessage("initView finished, primary toolbar" + LogUtil.checkNull(mPrimaryToolbar) + ", secondary toolbar" + LogUtil.checkNull(mSecondaryToolbar));
    }

    private void setupFragmentController() {
        if (MainActivity.isTwoColumns) {
            mFragmentController = new MailTwoColumnsFragmentController(getChildFragmentManager());
        } else {
            mFragmentController = new MailSingleColumnFragmentController(getChildFragmentManager());
        }
    }

    private void observeEvents() {
        // combineLatest emits once both sources have emitted and again on every change of either,
        // so a selection made while paused yields false and is dropped, then the true pushed by
        // onResume opens it; an unchanged selection is ignored by openDataSource's equality check.
        mDisposableSlideMenuSelectionChanged =
                Observable.combineLatest(
                        mSlideMenuConfigManager.getObservableOnSelectionChanged(),
                        mSubjectOnResume,
                        (selectionChanged, isResumed) -> isResumed && getMainActivity() != null && !getMainActivity().mDoingSwitchAccount)
                        .filter(b -> b)
                        .subscribe(b -> openDataSetAccordingToSlideMenuConfig());

        // Dispatch of undo and message feedback from the cache manager's sync actions.
        subscribeSyncAction();

        PassCodeObserver.registerAppCallback(mAppCallback);

        // Login status changes are moved to the main thread because the handler changes a view's
        // visibility.
        mDisposableOnLoginExceptionChanged = StatusManager.getMailWorkEnvironmentInstance().getConnectionManager().getObservableLoginStatusChanged()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(info -> setupWarningIcon(null));

        // Quota updates pass the new info straight to setupWarningIcon, the only caller that
        // supplies a non-null quota.
        mDisposableQuotaInfoChanged = mAccountManager.getQuotaInfoObservable()
                .subscribe(this::setupWarningIcon);
    }

    /**
     * Priority: notification navigation info first, then a mailbox id, otherwise the slide menu's
     * current selection; for example an intent carrying only a mailbox id selects that mailbox in
     * the slide menu.
     */
    public void openThreadOrMessageList(Intent intent) {
        if (LaunchUtils.containsNavigationMailInfo(intent)) {
            NavigationMailInfo navigationMailInfo = LaunchUtils.parseNavigationMailInfo(intent);
            openNavigationMailInfo(navigationMailInfo);

        } else if (LaunchUtils.containsMailboxInfo(intent)) {
            int mailboxId = LaunchUtils.getMailboxId(intent);
            openMailbox(mailboxId);

        } else {
            openDataSetAccordingToSlideMenuConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushed first so deferred opens and the combined slide menu stream see the resumed state
        // before other resume work.
        mSubjectOnResume.onNext(true);

        // New-mail foreground handling and the server conversation mode subscription are skipped
        // during an account switch; the latter is disposed again in onPause, so it lives only
        // while resumed.
        if (getMainActivity() != null && !getMainActivity().mDoingSwitchAccount) {
            StatusManager.getNewMailManagerInstance().handleOnForeground();
            subscribeServerConversationMode();
        }
    }

    @Override
    public void onPause() {
        // Opens still waiting for resume are cancelled here, and false is pushed so the combined
        // slide menu stream stops opening data sets until the next resume.
        disposeServerConversationMode();
        disposeOpenDataSource();
        disposeOpenNavigationMailInfo();
        mSubjectOnResume.onNext(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Everything attached in initView and observeEvents is detached here, because the drawer,
        // toolbar and back stack listener belong to this view instance.
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(mDrawerToggle);
        }
        getChildFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        disposeSlideMenuSelectionChanged();
        disposeSyncAction();
        disposeOnLoginExceptionChange();
        disposeOnQuotaFull();
        PassCodeObserver.unregisterAppCallback(mAppCallback);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the view-level disposals because onDestroy can follow without a matching
        // observeEvents; each dispose helper tolerates null or already disposed handles, then the
        // controller is released.
        disposeSlideMenuSelectionChanged();
        if (mFragmentController != null) {
            mFragmentController.release();
        }
        mSecondaryContainer = null;
        disposeSyncAction();
        disposeOnLoginExceptionChange();
        disposeOnQuotaFull();
        PassCodeObserver.unregisterAppCallback(mAppCallback);

        super.onDestroy();
    }

    /**
     * The floating button always starts an empty composition in the currently selected data
     * source.
     */
    private void onClickNew() {
        onCompose(CompositionInfo.generateInstanceForCreateEmpty(),
                mSlideMenuDataSourceInfo,
                ComposerFragment.Entry.ThreadListFloatButton);
    }

    private void setupDrawerListener() {
        FragmentActivity activity = getActivity();
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout == null || activity == null) {
            return;
        }
        // The drawer indicator is disabled because invalidateToolbar sets the navigation icon
        // itself; the toggle is kept so closing the drawer refreshes the titles.
        mDrawerToggle = new ActionBarDrawerToggle(activity,
                drawerLayout,
                mPrimaryToolbar,
                R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setupTitle();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        drawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void setupToolBar() {
        // The same navigation button opens the drawer at root level and acts as back everywhere
        // else, matching the icon chosen in invalidateToolbar.
        mPrimaryToolbar.setNavigationOnClickListener(view -> {
            if (isAtRootLevel()) {
                DrawerLayout drawerLayout = getDrawerLayout();
                if (drawerLayout != null) {
                    drawerLayout.open();
                }

            } else {
                handleBack(true);
            }
        });

        invalidateToolbar();
    }


    private void invalidateToolbar() {
        // Without a drawer layout the toolbar icons and warning icon are left unchanged.
        if (getDrawerLayout() == null) {
            return;
        }
        if (isAtRootLevel()) {
            setPrimaryToolbarDescriptionIfNecessary();
            mPrimaryToolbar.setNavigationIcon(R.drawable.bt_nav);
        } else {
            mPrimaryToolbar.setNavigationIcon(R.drawable.bt_back);
        }

        // Quota is passed as null, so only the root-level check and the helper's null handling
        // decide the warning icon here.
        setupWarningIcon(null);
    }

    private void invalidateDrawerLockMode() {
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout == null) {
            return;
        }

        // The drawer can be swiped open only at root level outside selection mode; otherwise it is
        // locked closed.
        if (isAtRootLevel() && !isInActionMode()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void setupTitle() {
        if (mFragmentController != null) {
            mFragmentController.invalidatePrimaryTitle();
            mFragmentController.invalidateSecondaryTitle();
        }
    }

    private void setPrimaryToolbarDescriptionIfNecessary() {
    }

    private void openDataSetAccordingToSlideMenuConfig() {
        // Opens whatever the slide menu currently has selected; openDataSource returns early if it
        // equals the data source already shown.
        openDataSource(mSlideMenuConfigManager.getSelectDataSource());
    }

    /**
     * Only changes the slide menu selection; nothing here opens the data set directly.
     */
    private void openMailbox(int mailboxId) {
        mSlideMenuConfigManager.selectMailbox(mailboxId);
    }

    private void subscribeSyncAction() {
        CacheManager cacheManager = StatusManager.getCacheManagerInstance();
        // Any earlier subscription is disposed first, so repeated calls never deliver each sync
        // action twice.
        disposeSyncAction();
        mDisposableOnAction = cacheManager.getObservableSyncAction().subscribe(mActionConsumer);
    }

    private void subscribeServerConversationMode() {
        // Subscribed on each resume and disposed on each pause; the mode check runs on the main
        // thread and needs a live activity.
        mDisposableServerConversationMode = StatusManager.getMailWorkEnvironmentInstance()
                .getSubjectServerConversationMode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isServerConversationMode -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ConversationModeUtil.checkWithServerMode(activity, isServerConversationMode);
                    }
                });
    }

    private void disposeServerConversationMode() {
        if (mDisposableServerConversationMode != null && !mDisposableServerConversationMode.isDisposed()) {
            mDisposableServerConversationMode.dispose();
        }
    }

    private void disposeOpenDataSource() {
        if (mDisposableOpenDataSource != null && !mDisposableOpenDataSource.isDisposed()) {
            mDisposableOpenDataSource.dispose();
        }
    }

    private void disposeOpenNavigationMailInfo() {
        if (mDisposableOpenNavigationMailInfo != null && !mDisposableOpenNavigationMailInfo.isDisposed()) {
            mDisposableOpenNavigationMailInfo.dispose();
        }
    }

    private void disposeSlideMenuSelectionChanged() {
        if (mDisposableSlideMenuSelectionChanged != null) {
            mDisposableSlideMenuSelectionChanged.dispose();
        }
        mDisposableSlideMenuSelectionChanged = null;
    }

    private void disposeSyncAction() {
        if (mDisposableOnAction != null && !mDisposableOnAction.isDisposed()) {
            mDisposableOnAction.dispose();
        }
    }

    private void disposeOnLoginExceptionChange() {
        if (mDisposableOnLoginExceptionChanged != null && !mDisposableOnLoginExceptionChanged.isDisposed()) {
            mDisposableOnLoginExceptionChanged.dispose();
        }
        mDisposableOnLoginExceptionChanged = null;
    }

    private void disposeOnQuotaFull() {
        if (mDisposableQuotaInfoChanged != null && !mDisposableQuotaInfoChanged.isDisposed()) {
            mDisposableQuotaInfoChanged.dispose();
        }
        mDisposableQuotaInfoChanged = null;
    }

    @Override
    protected boolean isAtRootLevel() {
        // No null check: calling this before setupFragmentController has run throws a
        // NullPointerException.
        return mFragmentController.isAtRootLevel();
    }

    /**
     * Set in initView and cleared in onDestroy, so it reports two-column mode only while a view
     * with a secondary container exists.
     */
    private boolean isWithSecondaryContainer() {
        return mSecondaryContainer != null;
    }

    private boolean isInActionMode() {
        return mActionMode != null;
    }


    @Override
    protected void setupFloatingActionButton() {
        FloatingActionButton floatingActionButton = getFloatingActionButton();
        if (floatingActionButton == null) return;

        floatingActionButton.setImageResource(R.drawable.bt_new_email);

        floatingActionButton.setOnClickListener(view ->
                onClickNew());
        setupFloatingActionButtonVisibility();
    }

    private void setupFloatingActionButtonVisibility() {
        FloatingActionButton floatingActionButton = getFloatingActionButton();
        if (floatingActionButton == null) {
            return;
        }

        if (isAtRootLevel()
                && !isInActionMode()) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();
        }
    }

    @Override
    public void invalidateTabAndDrawerLayout() {
        Group tabLayoutGroup = getTabLayoutGroup();
        if (tabLayoutGroup == null) {
            return;
        }

        // Tabs show when in two-column mode or at root level, outside selection mode, and only
        // with the calendar plugin enabled; for example a thread opened in single-column mode
        // hides them.
        if ((isWithSecondaryContainer() || isAtRootLevel())
                && !isInActionMode()
                && CalendarPluginUtils.isCalendarPluginEnabled()) {
            tabLayoutGroup.setVisibility(View.VISIBLE);
        } else {
            tabLayoutGroup.setVisibility(View.GONE);
        }

        // The drawer lock is refreshed together with the tabs because both depend on root level
        // and selection mode.
        invalidateDrawerLockMode();
    }

    private void enterSelectionMode(@NonNull ActionMode.Callback actionModeCallback) {
        // A second request while an action mode exists is ignored, keeping the first callback in
        // control.
        if (mActionMode != null) {
            return; //Already preparing for ActionMode.
        }
        Toolbar focusToolbar = mPrimaryToolbar;
        // The action mode is started on the primary toolbar, which holds the thread list.
        mActionMode = focusToolbar.startActionMode(actionModeCallback);
    }

    private void leaveSelectionMode() {
        if (mActionMode != null) {
            // Cleared after finishing so the visibility refreshes that follow in
            // onLeaveSelectionMode see selection mode as ended.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    //region Interface implement: ThreadListPageFragment.Callbacks
    @Override
    public void onEnterSelectionMode(@NonNull ActionMode.Callback actionModeCallback) {
        // The mode is entered before the refreshes so they hide the floating button and tabs and
        // lock the drawer.
        enterSelectionMode(actionModeCallback);
        setupFloatingActionButtonVisibility();
        invalidateTabAndDrawerLayout();
    }

    @Override
    public void onLeaveSelectionMode() {
        leaveSelectionMode();
        setupFloatingActionButtonVisibility();
        invalidateTabAndDrawerLayout();
    }

    @Override
    public void onEnterSearchMode() {
        setupFloatingActionButtonVisibility();
        invalidateTabAndDrawerLayout();
        // Visibility is refreshed before the search fragment is opened; the back stack listener
        // refreshes it again once the transaction is committed.
        mFragmentController.openSearchFragment();
    }

    @Override
    public void onLeaveSearchMode() {
        setupFloatingActionButtonVisibility();
        invalidateTabAndDrawerLayout();
        // Leaving search pops only the top child back stack entry.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void openContactProfileFragment(SimpleContact contact, FireBaseEvent.ContactProfileEntry entry) {
        mFragmentController.openContactProfileFragment(contact, entry);
    }

    @Override
    public void openContactListFragment(String title) {
        mFragmentController.openContactListFragment(title);
    }

    @Override
    public Toolbar getRelatedToolbar(String callingFragmentTag) {
        // Returns the toolbar of the column holding the calling fragment's tag, or null when no
        // controller exists yet or the tag is in neither column.
        if (mFragmentController == null) {
            return null;
        }

        if (mFragmentController.isAtPrimary(callingFragmentTag)) {
            LogUtil.logMessage("getRelatedToolbar: isAtPrimary" + ", primary toolbar" + LogUtil.checkNull(mPrimaryToolbar));
            return mPrimaryToolbar;
        } else if (mFragmentController.isAtSecondary(callingFragmentTag)) {
            LogUtil.logMessage("getRelatedToolbar: isAtSecondary" + ", secondary toolbar" + LogUtil.checkNull(mSecondaryToolbar));
            return mSecondaryToolbar;
        } else {
            LogUtil.logMessage("getRelatedToolbar: is not primary or secondary. tag = " + callingFragmentTag);
            return null;
        }
    }
    //endregion

    private void openDataSource(DataSourceInfo info) {
        SynoLog.i(LOG_TAG, "openDataSource " + info);
        // Repeated requests for the same data source, such as those from each resume, return here
        // without reopening it.
        if (mSlideMenuDataSourceInfo.equals(info)) {
            return;
        }
        // Shared state is updated at once, but the controller call is deferred until the fragment
        // is resumed.
        setDataSourceInfo(info);

        String title = mDataSourceManager.computeDataSourceTitle(info);
        disposeOpenDataSource();
        // If already resumed, the replayed true opens immediately; onPause disposes this
        // subscription, so the open runs at most once per request.
        mDisposableOpenDataSource = mSubjectOnResume
                .filter(b -> b)
                .subscribe(b -> mFragmentController.onOpenDataSource(info, title));
    }

    private void openNavigationMailInfo(NavigationMailInfo navigationMailInfo) {
        // Opening a notification target records the event, derives the data source for the current
        // conversation mode and requests the mail fetch before the UI opens it.
        FirebaseEventUtil.logNotificationOpen();

        boolean isConversationMode = ConversationModeUtil.isCurrentUseConversationMode();
        DataSourceInfo dataSourceInfo = navigationMailInfo.getDataSourceInfo(isConversationMode);
        // Set before the slide menu selection, so an openDataSource call resulting from that
        // selection with an equal info returns early instead of reopening.
        setDataSourceInfo(dataSourceInfo);
        mSlideMenuConfigManager.selectDataSource(dataSourceInfo);
        MessageThreadRequestHelper.requestToFetchNavigationMailInfo(navigationMailInfo, true, isConversationMode);

        String title = mDataSourceManager.computeDataSourceTitle(dataSourceInfo);
        disposeOpenNavigationMailInfo();
        // Like openDataSource, the controller call waits for the resumed state and is cancelled by
        // onPause.
        mDisposableOpenNavigationMailInfo = mSubjectOnResume.filter(b -> b)
                .subscribe(isResume -> mFragmentController.onOpenNavigationMailInfo(navigationMailInfo, title, isConversationMode));
    }

    /**
     * Keeps the current data source, the background sync manager and the UI cache data source in
     * step; every open path goes through here.
     */
    private void setDataSourceInfo(DataSourceInfo info) {
        mSlideMenuDataSourceInfo = info;
        mBackgroundSyncManager.updateDataSourceInfo(mSlideMenuDataSourceInfo);
        mDataSetManager.setUiCacheDataSourceInfo(mSlideMenuDataSourceInfo);
    }


    //region Interface implement: MultipleMessageViewFragment.Callbacks
    @Override
    public LiveData<ScrollInfo> onOpenThreadPager(MultipleMessagePagerFragment.MultipleMessagePagerInfo threadPagerInfo) {
        SynoLog.i(LOG_TAG, "onOpenThreadPager");
        return mFragmentController.onOpenThreadPager(threadPagerInfo);
    }

    @Override
    public void onOpenDraft(long messageId, DataSourceInfo dataSourceInfo) {
        // Without an explicit quota flag the account manager's current quota decides whether the
        // composer may open.
        onOpenDraft(messageId, dataSourceInfo, mAccountManager.getQuotaInfo().isFull());
    }

    @Override
    public void onOpenDraft(long messageId, DataSourceInfo dataSourceInfo, boolean isQuotaFull) {
        SynoLog.i(LOG_TAG, "onOpenDraft");

        CompositionInfo info = CompositionInfo.generateInstanceForDraft(messageId);
        onCompose(info, dataSourceInfo, isQuotaFull, ComposerFragment.Entry.Draft);
    }

    /**
     * A delayed send is reopened as a draft of that message with the given mailbox and send flags,
     * and the quota check is skipped by passing false.
     */
    public void onCancelDelaySend(long messageId, int mailbox, boolean isSendNow, boolean isKeepSchedule) {
        CompositionInfo info = CompositionInfo.generateInstanceForDraft(messageId, isSendNow, isKeepSchedule);
        onCompose(info, mailbox, false, ComposerFragment.Entry.CancelDelaySend);
    }

    @Override
    public void onCompose(@NonNull CompositionInfo info, DataSourceInfo dataSourceInfo, ComposerFragment.Entry entry) {
        onCompose(info, dataSourceInfo, mAccountManager.getQuotaInfo().isFull(), entry);
    }

    @Override
    public void onReplyForward(CompositionInfo info, DataSourceInfo dataSourceInfo, boolean isQuotaFull) {
        onCompose(info, dataSourceInfo, isQuotaFull, ComposerFragment.Entry.ReplyForward);
    }

    public void onCompose(@NonNull CompositionInfo info, DataSourceInfo dataSourceInfo, boolean isQuoteFull, ComposerFragment.Entry entry) {
        // The composer opens in the data source's focused mailbox.
        onCompose(info, dataSourceInfo.getFocusOnMailbox(), isQuoteFull, entry);
    }

    private void onCompose(@NonNull CompositionInfo info, int mailBoxId, boolean isQuoteFull, ComposerFragment.Entry entry) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SynoLog.i(LOG_TAG, "onCompose " + info.getMode());
        // Quota is checked before SMTP, so with a full quota only the quota dialog appears and no
        // composer starts.
        if (isQuoteFull) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.mailplus_quota_full_title)
                    .setMessage(R.string.mailplus_quota_full_message)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
            return;
        }

        if (!checkSMTP()) {
            return;
        }

        // The mailbox is written into the composition info before the intent is built from it.
        info.setCurrentMailboxId(mailBoxId);
        startActivity(ComposerActivity.generateIntent(activity, info, entry));
    }

    private boolean checkSMTP() {
        // With no SMTP setting the composer is not started; the error dialog appears only if an
        // activity is attached, and false is returned either way.
        if (mAccountManager.checkSMTPNotEmpty()) {
            return true;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_smtp_bad_server_setting_hint)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }
        return false;
    }

    @Override
    public void onLeaveThread() {
        mFragmentController.onLeaveThread();
    }

    @Override
    public void onLoadFullContent(long messageId, DataSourceInfo dataSourceInfo, boolean isConversationMode) {
        mFragmentController.onLoadFullContent(messageId, dataSourceInfo, isConversationMode);
    }

    @Override
    public void onTryAIClick() {
        onCompose(CompositionInfo.generateInstanceForCreateEmpty(), mSlideMenuDataSourceInfo, ComposerFragment.Entry.TryAI);
    }

    @Override
    public void onTryAutoReply() {
        ManageAutoReplyFragment fragment = new ManageAutoReplyFragment();
        FragmentExtKt.showWithCheck(fragment, getChildFragmentManager(), "");
    }

    //endregion

    private MainActivity getMainActivity() {
        // Assumes the host activity is MainActivity; returns null when the fragment is detached.
        return (MainActivity) getActivity();
    }

    public void scrollThreadListToTop() {
        // Delegated entirely; the controller decides whether a thread list is present to scroll.
        mFragmentController.scrollThreadListToTopIfPossible();
    }
}
