/*
 * Builds and wires the app's object graph in four layers: a root component made from a
 * TopManagerModule, a per-user child made by plus(UserModule), and two grandchildren built for one
 * Fragment or one FragmentActivity. Each accessor and inject helper calls a module's provide
 * method or a constructor on the spot, and none of these classes keeps a provided object in a
 * field. Whether two requests get the same instance is therefore decided inside the modules.
 * Children keep references to their parents and read the parents' module fields directly, so every
 * descendant works from the same TopManagerModule and UserModule as its ancestors. Calls must come
 * in order: builder().topManagerModule(...).build(), then plus(userModule), then a
 * generate...Builder() call, setting the fragment or activity, build(), and finally inject(...).
 */
package com.zalvono.dsmail.injection.component;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.MainActivity_MembersInjector;
import com.zalvono.dsmail.adapters.ChooseNotificationSourceAdapter;
import com.zalvono.dsmail.adapters.ChooseNotificationSourceAdapter_Factory;
import com.zalvono.dsmail.adapters.ChooseNotificationSourceAdapter_MembersInjector;
import com.zalvono.dsmail.adapters.FrequentUsedContactAdapter;
import com.zalvono.dsmail.adapters.FrequentUsedContactAdapter_Factory;
import com.zalvono.dsmail.adapters.MessageThreadAdapter;
import com.zalvono.dsmail.adapters.SearchHistoryAdapter;
import com.zalvono.dsmail.adapters.SlideMenuItemAdapter;
import com.zalvono.dsmail.adapters.multiplemessage.MultipleMessageViewAdapter;
import com.zalvono.dsmail.adapters.viewItem.SlideMenuItemProvider;
import com.zalvono.dsmail.adapters.viewItem.SlideMenuItemProvider_Factory;
import com.zalvono.dsmail.adapters.viewItem.SlideMenuItemProvider_MembersInjector;
import com.zalvono.dsmail.fragments.AdvancedSearchOptionFragment;
import com.zalvono.dsmail.fragments.AdvancedSearchOptionFragment_MembersInjector;
import com.zalvono.dsmail.fragments.BaseThreadListFragment;
import com.zalvono.dsmail.fragments.BaseThreadListFragment_DataModeHelper_Factory;
import com.zalvono.dsmail.fragments.BaseThreadListFragment_DataModeHelper_MembersInjector;
import com.zalvono.dsmail.fragments.BaseThreadListFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ChooseLabelFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ChooseMailboxFragment;
import com.zalvono.dsmail.fragments.ChooseMailboxFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ChooseMultiLabelFragment;
import com.zalvono.dsmail.fragments.ChooseNotificationSourceFragment;
import com.zalvono.dsmail.fragments.ChooseNotificationSourceFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ChooseSingleLabelFragment;
import com.zalvono.dsmail.fragments.ComposerFragment;
import com.zalvono.dsmail.fragments.ComposerFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ContactBrowsingFragment;
import com.zalvono.dsmail.fragments.ContactBrowsingFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ContactListFragment;
import com.zalvono.dsmail.fragments.ContactListFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ContactProfileFragment;
import com.zalvono.dsmail.fragments.ContactProfileFragment_MembersInjector;
import com.zalvono.dsmail.fragments.EditSimpleDateEventFragment;
import com.zalvono.dsmail.fragments.EditSimpleDateEventFragment_MembersInjector;
import com.zalvono.dsmail.fragments.FrequentUsedContactFragment;
import com.zalvono.dsmail.fragments.FrequentUsedContactFragment_MembersInjector;
import com.zalvono.dsmail.fragments.HostMailFragment;
import com.zalvono.dsmail.fragments.HostMailFragment_MembersInjector;
import com.zalvono.dsmail.fragments.MailDrawerFragment;
import com.zalvono.dsmail.fragments.MailDrawerFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ManageSignatureFragment;
import com.zalvono.dsmail.fragments.ManageSignatureFragment_MembersInjector;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment_MembersInjector;
import com.zalvono.dsmail.fragments.MultipleMessageViewFragment;
import com.zalvono.dsmail.fragments.MultipleMessageViewFragment_MembersInjector;
import com.zalvono.dsmail.fragments.SearchFragment;
import com.zalvono.dsmail.fragments.SearchFragment_MembersInjector;
import com.zalvono.dsmail.fragments.SingleMessageViewFragment;
import com.zalvono.dsmail.fragments.SingleMessageViewFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ThreadListPageFragment;
import com.zalvono.dsmail.fragments.ThreadListPageFragment_MembersInjector;
import com.zalvono.dsmail.injection.module.ActivityModule;
import com.zalvono.dsmail.injection.module.ActivityModule_ProvideContextFactory;
import com.zalvono.dsmail.injection.module.FragmentModule;
import com.zalvono.dsmail.injection.module.FragmentModule_ProvideActivityFactory;
import com.zalvono.dsmail.injection.module.FragmentModule_ProvideContextFactory;
import com.zalvono.dsmail.injection.module.FragmentModule_ProvideLifecycleOwnerFactory;
import com.zalvono.dsmail.injection.module.FragmentModule_ProvidePgpProcessorConfigFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideAccountManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideAppStateManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideApplicationContextFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideBackgroundSyncManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideCacheManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideCalendarPushRecordManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideCertificateStorageManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideDataSetManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideLoginManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideMailPushRecordManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideMailWorkEnvironmentFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideNewMailManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvidePushNotificationManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideShareHistoryManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideStatusManagerFactory;
import com.zalvono.dsmail.injection.module.TopManagerModule_ProvideWorkEnvironmentFactory;
import com.zalvono.dsmail.injection.module.UserModule;
import com.zalvono.dsmail.injection.module.UserModule_ProvideAbstractContactManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideCalendarAttendeeManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideCalendarManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideCalendarSyncManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideContactManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideContactPackageManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideFtsFilteredSearchHistoryFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideLabelManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideMailboxManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvidePgpHistoryAccessManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvidePgpKeyManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvidePriorityMailboxManagerFactory;
import com.zalvono.dsmail.injection.module.UserModule_ProvideSlideMenuConfigManagerFactory;
import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.action.ActionHelper_Factory;
import com.zalvono.dsmail.model.action.ActionHelper_MembersInjector;
import com.zalvono.dsmail.model.ai.AISummaryHelper;
import com.zalvono.dsmail.model.ai.AISummaryHelper_Factory;
import com.zalvono.dsmail.model.ai.AISummaryHelper_MembersInjector;
import com.zalvono.dsmail.model.calendar.CalendarManager;
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager;
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager;
import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;
import com.zalvono.dsmail.model.login.BaseLoginHelper_MembersInjector;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI_Factory;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI_MembersInjector;
import com.zalvono.dsmail.model.login.SwitchLoginHelper_MembersInjector;
import com.zalvono.dsmail.model.pgp.PgpHistoryAccessManager;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.pgp.PgpManager;
import com.zalvono.dsmail.model.pgp.PgpManager_Factory;
import com.zalvono.dsmail.model.pgp.PgpManager_MembersInjector;
import com.zalvono.dsmail.model.pgp.PgpProcessor;
import com.zalvono.dsmail.model.push.PushNotificationManager;
import com.zalvono.dsmail.model.push.record.CalendarPushRecordManager;
import com.zalvono.dsmail.model.push.record.MailPushRecordManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.AppUpdateManager;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.services.HistoryEventService;
import com.zalvono.dsmail.services.HistoryEventService_MembersInjector;
import com.zalvono.dsmail.services.NotificationActionService;
import com.zalvono.dsmail.services.NotificationActionService_MembersInjector;
import com.zalvono.dsmail.services.PushNotificationHelper;
import com.zalvono.dsmail.services.PushNotificationHelper_MembersInjector;
import com.zalvono.dsmail.util.OpenNextHelper;
import com.zalvono.dsmail.util.OpenNextHelper_MembersInjector;
import com.zalvono.dsmail.util.OpenNextHelper_MessagePager_Factory;
import com.zalvono.dsmail.util.OpenNextHelper_MessageViewer_Factory;
import com.zalvono.dsmail.util.OpenNextHelper_ThreadList_Factory;
import com.zalvono.dsmail.util.PriorityMailboxManager;
import com.zalvono.dsmail.widget.messageview.SingleMessageController;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no state of its own and cannot be instantiated; builder() is the only way in. Every
 * component class is nested and private, so callers reach them only through the
 * TopManagerComponent, UserComponent and subcomponent interfaces they implement.
 */
public final class DaggerTopManagerComponent {
  private DaggerTopManagerComponent() {
  }

  /**
   * Each call returns a new, empty Builder, so separate builders share nothing until the same
   * module object is passed to both.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single module the root graph needs; TopManagerModule is the only input, and
   * everything at the top level is derived from it.
   */
  public static final class Builder {
    private TopManagerModule topManagerModule;

    private Builder() {
    }

    /**
     * Dagger's Preconditions.checkNotNull throws NullPointerException right here on a null module,
     * so the mistake surfaces at the setter rather than later at build(). Calling this twice keeps
     * only the last module.
     */
    public Builder topManagerModule(TopManagerModule topManagerModule) {
      this.topManagerModule = Preconditions.checkNotNull(topManagerModule);
      return this;
    }

    /**
     * If topManagerModule was never set, checkBuilderRequirement throws IllegalStateException
     * naming TopManagerModule. Each build() returns a separate component, but two builds given the
     * same module object will share whatever that module hands out.
     */
    public TopManagerComponent build() {
      Preconditions.checkBuilderRequirement(topManagerModule, TopManagerModule.class);
      return new TopManagerComponentImpl(topManagerModule);
    }
  }

  /**
   * Root of the graph: stores the module, wraps three of its provide methods as Provider objects
   * for services that fetch values later, and serves every other top-level dependency by calling
   * the module directly on each request.
   */
  private static final class TopManagerComponentImpl implements TopManagerComponent {
    /**
     * Self-reference handed to every UserComponentImpl and from there to fragment and activity
     * components, so descendants can read topManagerModule and call backgroundSyncManager() on
     * this exact instance.
     */
    private final TopManagerComponentImpl topManagerComponentImpl = this;

    /**
     * Final and set once in the constructor; descendants read it directly as
     * topManagerComponentImpl.topManagerModule instead of going through an accessor.
     */
    private final TopManagerModule topManagerModule;

    /**
     * These three Provider fields exist only for injection targets that take a Provider rather
     * than an instance; they are filled by initialize() and never reassigned.
     */
    private Provider<LoginManager> provideLoginManagerProvider;

    private Provider<MailWorkEnvironment> provideMailWorkEnvironmentProvider;

    private Provider<WorkEnvironment> provideWorkEnvironmentProvider;

    /**
     * The module field is assigned before initialize() runs, though initialize() works from the
     * parameter, so the two orders give the same providers.
     */
    private TopManagerComponentImpl(TopManagerModule topManagerModuleParam) {
      this.topManagerModule = topManagerModuleParam;
      initialize(topManagerModuleParam);

    }

    /**
     * Wraps the module in three provider objects through the factories' create methods; the
     * wrapped provide methods are not run here, only later when a holder of one of these providers
     * asks for a value.
     */
    private void initialize(final TopManagerModule topManagerModuleParam) {
      this.provideLoginManagerProvider = TopManagerModule_ProvideLoginManagerFactory.create(topManagerModuleParam);
      this.provideMailWorkEnvironmentProvider = TopManagerModule_ProvideMailWorkEnvironmentFactory.create(topManagerModuleParam);
      this.provideWorkEnvironmentProvider = TopManagerModule_ProvideWorkEnvironmentFactory.create(topManagerModuleParam);
    }

    /**
     * Each inject overload forwards to a private helper that fills the object's fields; the helper
     * returns the same instance, and that return value is ignored here.
     */
    @Override
    public void inject(PushNotificationHelper object) {
      injectPushNotificationHelper(object);
    }

    @Override
    public void inject(NotificationActionService object) {
      injectNotificationActionService(object);
    }

    @Override
    public void inject(HistoryEventService object) {
      injectHistoryEventService(object);
    }

    /**
     * This accessor and every accessor after it go straight to the module on each call; the
     * component itself keeps no instance, so repeated calls return whatever the module returns
     * each time.
     */
    @Override
    public Context applicationContext() {
      return TopManagerModule_ProvideApplicationContextFactory.provideApplicationContext(topManagerModule);
    }

    @Override
    public StatusManager statusManager() {
      return TopManagerModule_ProvideStatusManagerFactory.provideStatusManager(topManagerModule);
    }

    @Override
    public CacheManager cacheManager() {
      return TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerModule);
    }

    /**
     * Same module method that provideLoginManagerProvider wraps, but invoked immediately, so
     * callers of loginManager() get a value now while PushNotificationHelper fetches its own
     * later.
     */
    @Override
    public LoginManager loginManager() {
      return TopManagerModule_ProvideLoginManagerFactory.provideLoginManager(topManagerModule);
    }

    @Override
    public ShareHistoryManager shareHistoryManager() {
      return TopManagerModule_ProvideShareHistoryManagerFactory.provideShareHistoryManager(topManagerModule);
    }

    @Override
    public CertificateStorageManager certificateStorageManager() {
      return TopManagerModule_ProvideCertificateStorageManagerFactory.provideCertificateStorageManager(topManagerModule);
    }

    @Override
    public DataSetManager dataSetManager() {
      return TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerModule);
    }

    @Override
    public MailPushRecordManager mailPushRecordManager() {
      return TopManagerModule_ProvideMailPushRecordManagerFactory.provideMailPushRecordManager(topManagerModule);
    }

    @Override
    public CalendarPushRecordManager calendarPushRecordManager() {
      return TopManagerModule_ProvideCalendarPushRecordManagerFactory.provideCalendarPushRecordManager(topManagerModule);
    }

    @Override
    public PushNotificationManager pushNotificationManager() {
      return TopManagerModule_ProvidePushNotificationManagerFactory.providePushNotificationManager(topManagerModule);
    }

    /**
     * Overrides TopManagerComponent, so this method's name must stay exactly as that interface
     * declares it; renaming one side alone breaks compilation.
     */
    @Override
    public AccountManager accountManger() {
      return TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerModule);
    }

    @Override
    public WorkEnvironment workEnvironment() {
      return TopManagerModule_ProvideWorkEnvironmentFactory.provideWorkEnvironment(topManagerModule);
    }

    @Override
    public MailWorkEnvironment mailWorkEnvironment() {
      return TopManagerModule_ProvideMailWorkEnvironmentFactory.provideMailWorkEnvironment(topManagerModule);
    }

    /**
     * NewMailManager needs a CacheManager, which is requested from the same module within this
     * expression; every call therefore asks the module for both objects again.
     */
    @Override
    public NewMailManager newMailManager() {
      return TopManagerModule_ProvideNewMailManagerFactory.provideNewMailManager(topManagerModule, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerModule));
    }

    @Override
    public AppStateManager appStateManager() {
      return TopManagerModule_ProvideAppStateManagerFactory.provideAppStateManager(topManagerModule);
    }

    /**
     * Built like newMailManager() with a CacheManager from the module; the fragment component's
     * HostMailFragment injection reaches this method through its parent reference rather than
     * repeating the wiring.
     */
    @Override
    public BackgroundSyncManager backgroundSyncManager() {
      return TopManagerModule_ProvideBackgroundSyncManagerFactory.provideBackgroundSyncManager(topManagerModule, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerModule));
    }

    /**
     * A null userModule throws NullPointerException before anything is built. Each call makes a
     * new user component bound to this root, so two calls with different UserModules give two
     * independent user graphs over one shared TopManagerModule.
     */
    @Override
    public UserComponent plus(UserModule userModule) {
      Preconditions.checkNotNull(userModule);
      return new UserComponentImpl(topManagerComponentImpl, userModule);
    }

    /**
     * Receives providers instead of instances, so PushNotificationHelper obtains the LoginManager
     * and MailWorkEnvironment only when it calls get() on them, from the same module the root
     * holds.
     */
    private PushNotificationHelper injectPushNotificationHelper(PushNotificationHelper instance) {
      PushNotificationHelper_MembersInjector.injectMLoginManagerProvider(instance, provideLoginManagerProvider);
      PushNotificationHelper_MembersInjector.injectMWorkEnvironmentProvider(instance, provideMailWorkEnvironmentProvider);
      return instance;
    }

    /**
     * Mixed style: WorkEnvironment arrives as a provider for later lookup, while NewMailManager is
     * built at once through newMailManager(), which also asks the module for a CacheManager as
     * part of that call.
     */
    private NotificationActionService injectNotificationActionService(
        NotificationActionService instance) {
      NotificationActionService_MembersInjector.injectMWorkEnvironmentProvider(instance, provideWorkEnvironmentProvider);
      NotificationActionService_MembersInjector.injectMNewMailManager(instance, newMailManager());
      return instance;
    }

    /**
     * Needs only a CacheManager, taken straight from the module at injection time.
     */
    private HistoryEventService injectHistoryEventService(HistoryEventService instance) {
      HistoryEventService_MembersInjector.injectCacheManager(instance, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerModule));
      return instance;
    }
  }

  /**
   * Per-user layer: pairs the root with one UserModule, has no providers or initialize step, and
   * serves all user-level objects by calling UserModule on each request.
   */
  private static final class UserComponentImpl implements UserComponent {
    private final TopManagerComponentImpl topManagerComponentImpl;

    private final UserModule userModule;

    /**
     * Self-reference passed into both child builders so fragment and activity components can read
     * userModule directly.
     */
    private final UserComponentImpl userComponentImpl = this;

    private UserComponentImpl(TopManagerComponentImpl topManagerComponentImpl,
        UserModule userModuleParam) {
      this.topManagerComponentImpl = topManagerComponentImpl;
      this.userModule = userModuleParam;
    }

    /**
     * Returns a new builder on every call; each one carries the same root and user components, so
     * all fragment components from this user share the same two modules.
     */
    @Override
    public UserFragmentComponent.Builder generateUserFragmentComponentBuilder() {
      return new UserFragmentComponentBuilder(topManagerComponentImpl, userComponentImpl);
    }

    /**
     * Like the fragment builder above, a new builder per call, sharing this user component and its
     * root.
     */
    @Override
    public MainActivitySubComponent.Builder generateMainActivitySubComponentBuilder() {
      return new MainActivitySubComponentBuilder(topManagerComponentImpl, userComponentImpl);
    }

    /**
     * This accessor and the ones after it delegate to UserModule on every call and store nothing;
     * repeated calls return whatever the module returns each time.
     */
    @Override
    public FtsFilteredSearchHistory ftsFilteredSearchHistory() {
      return UserModule_ProvideFtsFilteredSearchHistoryFactory.provideFtsFilteredSearchHistory(userModule);
    }

    @Override
    public SlideMenuConfigManager slideMenuConfigManager() {
      return UserModule_ProvideSlideMenuConfigManagerFactory.provideSlideMenuConfigManager(userModule);
    }

    @Override
    public MailboxManager mailboxManager() {
      return UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userModule);
    }

    @Override
    public LabelManager labelManager() {
      return UserModule_ProvideLabelManagerFactory.provideLabelManager(userModule);
    }

    @Override
    public PriorityMailboxManager priorityMailboxManager() {
      return UserModule_ProvidePriorityMailboxManagerFactory.providePriorityMailboxManager(userModule);
    }

    @Override
    public ContactManager contactManager() {
      return UserModule_ProvideContactManagerFactory.provideContactManager(userModule);
    }

    @Override
    public CalendarManager calendarManager() {
      return UserModule_ProvideCalendarManagerFactory.provideCalendarManager(userModule);
    }

    @Override
    public CalendarAttendeeManager calendarAttendeeManager() {
      return UserModule_ProvideCalendarAttendeeManagerFactory.provideCalendarAttendeeManager(userModule);
    }

    @Override
    public PgpKeyManager pgpKeyManager() {
      return UserModule_ProvidePgpKeyManagerFactory.providePgpKeyManager(userModule);
    }

    @Override
    public PgpHistoryAccessManager pgpHistoryAccessManager() {
      return UserModule_ProvidePgpHistoryAccessManagerFactory.providePgpHistoryAccessManager(userModule);
    }

    @Override
    public CalendarSyncManager calendarSyncManager() {
      return UserModule_ProvideCalendarSyncManagerFactory.provideCalendarSyncManager(userModule);
    }
  }

  /**
   * Collects the one Fragment a fragment-level component needs, alongside the parent components it
   * was created with.
   */
  private static final class UserFragmentComponentBuilder implements UserFragmentComponent.Builder {
    private final TopManagerComponentImpl topManagerComponentImpl;

    private final UserComponentImpl userComponentImpl;

    private Fragment fragment;

    private UserFragmentComponentBuilder(TopManagerComponentImpl topManagerComponentImpl,
        UserComponentImpl userComponentImpl) {
      this.topManagerComponentImpl = topManagerComponentImpl;
      this.userComponentImpl = userComponentImpl;
    }

    @Override
    public UserFragmentComponentBuilder fragment(Fragment fragment) {
      // Rejects a null fragment with NullPointerException immediately; calling it again replaces
      // the earlier fragment.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public UserFragmentComponent build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new UserFragmentComponentImpl(topManagerComponentImpl, userComponentImpl, new FragmentModule(), fragment);
    }
  }

  /**
   * Fragment-level graph: combines the root module, the user module and a per-fragment
   * FragmentModule plus the fragment itself. Helpers, adapters and managers here are constructed
   * afresh on each request, so two fragments, or two fields of one fragment, never share one of
   * these objects unless a module returns the same instance.
   */
  private static final class UserFragmentComponentImpl implements UserFragmentComponent {
    private final TopManagerComponentImpl topManagerComponentImpl;

    private final UserComponentImpl userComponentImpl;

    private final FragmentModule fragmentModule;

    private final Fragment fragment;

    private final UserFragmentComponentImpl userFragmentComponentImpl = this;

    private UserFragmentComponentImpl(TopManagerComponentImpl topManagerComponentImpl,
        UserComponentImpl userComponentImpl, FragmentModule fragmentModuleParam,
        Fragment fragmentParam) {
      this.topManagerComponentImpl = topManagerComponentImpl;
      this.userComponentImpl = userComponentImpl;
      this.fragmentModule = fragmentModuleParam;
      this.fragment = fragmentParam;

    }

    /**
     * Context comes from FragmentModule with this fragment as input, unlike dataSourceManager(),
     * pgpManager() and the notification-source adapter, which take the application context from
     * TopManagerModule.
     */
    @Override
    public Context context() {
      return FragmentModule_ProvideContextFactory.provideContext(fragmentModule, fragment);
    }

    /**
     * Reads the root's module field directly; same provide method that the root's own
     * workEnvironment() uses.
     */
    @Override
    public WorkEnvironment workEnvironment() {
      return TopManagerModule_ProvideWorkEnvironmentFactory.provideWorkEnvironment(topManagerComponentImpl.topManagerModule);
    }

    @Override
    public LoginManager loginManager() {
      return TopManagerModule_ProvideLoginManagerFactory.provideLoginManager(topManagerComponentImpl.topManagerModule);
    }

    /**
     * Every inject overload below forwards to a private helper that sets the object's fields; the
     * helper's return value is ignored.
     */
    @Override
    public void inject(ThreadListPageFragment object) {
      injectThreadListPageFragment(object);
    }

    @Override
    public void inject(SearchFragment object) {
      injectSearchFragment(object);
    }

    @Override
    public void inject(ContactProfileFragment object) {
      injectContactProfileFragment(object);
    }

    @Override
    public void inject(MultipleMessageViewFragment object) {
      injectMultipleMessageViewFragment(object);
    }

    @Override
    public void inject(SingleMessageViewFragment object) {
      injectSingleMessageViewFragment(object);
    }

    @Override
    public void inject(ComposerFragment object) {
      injectComposerFragment(object);
    }

    @Override
    public void inject(MultipleMessagePagerFragment object) {
      injectMultipleMessagePagerFragment(object);
    }

    @Override
    public void inject(ContactListFragment object) {
      injectContactListFragment(object);
    }

    @Override
    public void inject(ChooseNotificationSourceFragment object) {
      injectChooseNotificationSourceFragment(object);
    }

    @Override
    public void inject(ChooseMailboxFragment object) {
      injectChooseMailboxFragment(object);
    }

    @Override
    public void inject(ChooseSingleLabelFragment object) {
      injectChooseSingleLabelFragment(object);
    }

    @Override
    public void inject(ChooseMultiLabelFragment object) {
      injectChooseMultiLabelFragment(object);
    }

    @Override
    public void inject(AdvancedSearchOptionFragment object) {
      injectAdvancedSearchOptionFragment(object);
    }

    @Override
    public void inject(MailDrawerFragment object) {
      injectMailDrawerFragment(object);
    }

    @Override
    public void inject(ManageSignatureFragment object) {
      injectManageSignatureFragment(object);
    }

    @Override
    public void inject(EditSimpleDateEventFragment object) {
      injectEditSimpleDateEventFragment(object);
    }

    @Override
    public void inject(ContactBrowsingFragment object) {
      injectContactBrowsingFragment(object);
    }

    @Override
    public void inject(FrequentUsedContactFragment object) {
      injectFrequentUsedContactFragment(object);
    }

    /**
     * Each call builds a new SingleMessageController with a fresh PgpManager (which in turn gets a
     * fresh PgpProcessor), the fragment's context and its LifecycleOwner, plus cache and data-set
     * managers from the root module.
     */
    @Override
    public SingleMessageController singleMessageController() {
      return new SingleMessageController(context(), TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerComponentImpl.topManagerModule), TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule), pgpManager(), lifecycleOwner());
    }

    @Override
    public void inject(HostMailFragment object) {
      injectHostMailFragment(object);
    }

    /**
     * Derived from the fragment through FragmentModule; used by MessageThreadAdapter and
     * SingleMessageController so they are bound to this fragment rather than the activity.
     */
    private LifecycleOwner lifecycleOwner() {
      return FragmentModule_ProvideLifecycleOwnerFactory.provideLifecycleOwner(fragmentModule, fragment);
    }

    /**
     * New adapter per call, taking the fragment context and lifecycle owner along with the mailbox
     * manager and the abstract contact manager from UserModule.
     */
    private MessageThreadAdapter messageThreadAdapter() {
      return new MessageThreadAdapter(context(), lifecycleOwner(), UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule), UserModule_ProvideAbstractContactManagerFactory.provideAbstractContactManager(userComponentImpl.userModule));
    }

    /**
     * Two steps: a no-argument instance, then its adapter field is set, so every DataModeHelper
     * gets its own new MessageThreadAdapter.
     */
    private BaseThreadListFragment.DataModeHelper dataModeHelper() {
      return injectDataModeHelper(BaseThreadListFragment_DataModeHelper_Factory.newInstance());
    }

    private Activity activity() {
      return FragmentModule_ProvideActivityFactory.provideActivity(fragmentModule, fragment);
    }

    /**
     * Created empty and then filled by injectActionHelper(); each fragment that asks for one gets
     * a separate ActionHelper.
     */
    private ActionHelper actionHelper() {
      return injectActionHelper(ActionHelper_Factory.newInstance());
    }

    /**
     * The ThreadList variant of OpenNextHelper, created empty and then given the data-set manager
     * in injectThreadList().
     */
    private OpenNextHelper.ThreadList threadList() {
      return injectThreadList(OpenNextHelper_ThreadList_Factory.newInstance());
    }

    /**
     * Built from the application context plus the user's mailbox and label managers; every call
     * makes a separate DataSourceManager, so ThreadListPageFragment, the search history adapter,
     * AdvancedSearchOptionFragment and HostMailFragment each end up with their own.
     */
    private DataSourceManager dataSourceManager() {
      return new DataSourceManager(TopManagerModule_ProvideApplicationContextFactory.provideApplicationContext(topManagerComponentImpl.topManagerModule), UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule), UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
    }

    /**
     * Gets a DataSourceManager of its own via dataSourceManager() and the same search-history
     * source that SearchFragment receives separately from UserModule.
     */
    private SearchHistoryAdapter searchHistoryAdapter() {
      return new SearchHistoryAdapter(context(), dataSourceManager(), UserModule_ProvideFtsFilteredSearchHistoryFactory.provideFtsFilteredSearchHistory(userComponentImpl.userModule));
    }

    /**
     * Needs only a context and the root's data-set manager; a new adapter is created for each
     * MultipleMessageViewFragment injection.
     */
    private MultipleMessageViewAdapter multipleMessageViewAdapter() {
      return new MultipleMessageViewAdapter(context(), TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
    }

    /**
     * MessageViewer variant of OpenNextHelper; filled by injectMessageViewer() with the data-set
     * manager, exactly as the other two variants are.
     */
    private OpenNextHelper.MessageViewer messageViewer() {
      return injectMessageViewer(OpenNextHelper_MessageViewer_Factory.newInstance());
    }

    /**
     * Its configuration comes from this component's FragmentModule, so the processor's settings
     * are scoped to the fragment the component was built for.
     */
    private PgpProcessor pgpProcessor() {
      return new PgpProcessor(FragmentModule_ProvidePgpProcessorConfigFactory.providePgpProcessorConfig(fragmentModule));
    }

    /**
     * Empty instance filled by injectPgpManager(); because nothing is stored, ComposerFragment,
     * AISummaryHelper and each SingleMessageController get separate PgpManagers.
     */
    private PgpManager pgpManager() {
      return injectPgpManager(PgpManager_Factory.newInstance());
    }

    /**
     * Gets the fragment context and a PgpManager built just for it, not the one a sibling object
     * holds.
     */
    private AISummaryHelper aISummaryHelper() {
      return injectAISummaryHelper(AISummaryHelper_Factory.newInstance());
    }

    /**
     * MessagePager variant of OpenNextHelper, used only by MultipleMessagePagerFragment.
     */
    private OpenNextHelper.MessagePager messagePager() {
      return injectMessagePager(OpenNextHelper_MessagePager_Factory.newInstance());
    }

    /**
     * Constructed with the application context, then its mailbox and label manager fields are set
     * by injectChooseNotificationSourceAdapter().
     */
    private ChooseNotificationSourceAdapter chooseNotificationSourceAdapter() {
      return injectChooseNotificationSourceAdapter(ChooseNotificationSourceAdapter_Factory.newInstance(TopManagerModule_ProvideApplicationContextFactory.provideApplicationContext(topManagerComponentImpl.topManagerModule)));
    }

    /**
     * Receives the application context and three user-level managers through its constructor, and
     * the slide-menu config manager afterwards by field injection.
     */
    private SlideMenuItemProvider slideMenuItemProvider() {
      return injectSlideMenuItemProvider(SlideMenuItemProvider_Factory.newInstance(TopManagerModule_ProvideApplicationContextFactory.provideApplicationContext(topManagerComponentImpl.topManagerModule), UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule), UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule), UserModule_ProvidePriorityMailboxManagerFactory.providePriorityMailboxManager(userComponentImpl.userModule)));
    }

    /**
     * Wraps a new SlideMenuItemProvider with the fragment context; used only for
     * MailDrawerFragment's adapter field.
     */
    private SlideMenuItemAdapter slideMenuItemAdapter() {
      return new SlideMenuItemAdapter(context(), slideMenuItemProvider());
    }

    /**
     * The adapter is created here at injection time, so the helper holds an adapter tied to this
     * component's fragment context and lifecycle owner.
     */
    private BaseThreadListFragment.DataModeHelper injectDataModeHelper(
        BaseThreadListFragment.DataModeHelper instance) {
      BaseThreadListFragment_DataModeHelper_MembersInjector.injectAdapter(instance, messageThreadAdapter());
      return instance;
    }

    /**
     * Gets both the fragment's context and its activity from FragmentModule, plus the cache
     * manager from the root and the mailbox manager from the user module.
     */
    private ActionHelper injectActionHelper(ActionHelper instance) {
      ActionHelper_MembersInjector.injectMContext(instance, context());
      ActionHelper_MembersInjector.injectMActivity(instance, activity());
      ActionHelper_MembersInjector.injectMCacheManager(instance, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerComponentImpl.topManagerModule));
      ActionHelper_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * ThreadList, MessageViewer and MessagePager all go through
     * OpenNextHelper_MembersInjector.injectMDataSetManager, so the data-set manager field they
     * fill is the same one in each.
     */
    private OpenNextHelper.ThreadList injectThreadList(OpenNextHelper.ThreadList instance) {
      OpenNextHelper_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * The first six fields belong to the BaseThreadListFragment part and are set the same way for
     * SearchFragment and ContactProfileFragment; only the last line is specific to this fragment.
     * Each call creates new helper and DataSourceManager objects.
     */
    private ThreadListPageFragment injectThreadListPageFragment(ThreadListPageFragment instance) {
      BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, dataModeHelper());
      BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, actionHelper());
      BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, threadList());
      ThreadListPageFragment_MembersInjector.injectMDataSourceManager(instance, dataSourceManager());
      return instance;
    }

    /**
     * Same six base fields as ThreadListPageFragment, then three search-specific ones: the search
     * history, an adapter over that history, and a contact package manager.
     */
    private SearchFragment injectSearchFragment(SearchFragment instance) {
      BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, dataModeHelper());
      BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, actionHelper());
      BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, threadList());
      SearchFragment_MembersInjector.injectMSearchHistory(instance, UserModule_ProvideFtsFilteredSearchHistoryFactory.provideFtsFilteredSearchHistory(userComponentImpl.userModule));
      SearchFragment_MembersInjector.injectMSearchHistoryAdapter(instance, searchHistoryAdapter());
      // This field is filled from UserModule's contact package manager, whereas
      // MultipleMessageViewFragment's field with the same injector name receives the abstract
      // contact manager.
      SearchFragment_MembersInjector.injectMSynoContactManager(instance, UserModule_ProvideContactPackageManagerFactory.provideContactPackageManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Base thread-list fields first, then the contact package manager and the account manager from
     * the root.
     */
    private ContactProfileFragment injectContactProfileFragment(ContactProfileFragment instance) {
      BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, dataModeHelper());
      BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, actionHelper());
      BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, threadList());
      ContactProfileFragment_MembersInjector.injectMSynoContactManager(instance, UserModule_ProvideContactPackageManagerFactory.provideContactPackageManager(userComponentImpl.userModule));
      ContactProfileFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * Only sets the data-set manager; the MessageViewer is otherwise ready as newInstance()
     * returned it.
     */
    private OpenNextHelper.MessageViewer injectMessageViewer(OpenNextHelper.MessageViewer instance) {
      OpenNextHelper_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * The processor config is requested from FragmentModule twice, once inside pgpProcessor() and
     * once for the field below; whether both are one object depends on that module.
     */
    private PgpManager injectPgpManager(PgpManager instance) {
      PgpManager_MembersInjector.injectMPgpHistoryAccessManager(instance, UserModule_ProvidePgpHistoryAccessManagerFactory.providePgpHistoryAccessManager(userComponentImpl.userModule));
      PgpManager_MembersInjector.injectMPgpKeyManager(instance, UserModule_ProvidePgpKeyManagerFactory.providePgpKeyManager(userComponentImpl.userModule));
      PgpManager_MembersInjector.injectMContext(instance, TopManagerModule_ProvideApplicationContextFactory.provideApplicationContext(topManagerComponentImpl.topManagerModule));
      PgpManager_MembersInjector.injectMPgpProcessor(instance, pgpProcessor());
      PgpManager_MembersInjector.injectMPgpProcessorConfig(instance, FragmentModule_ProvidePgpProcessorConfigFactory.providePgpProcessorConfig(fragmentModule));
      return instance;
    }

    private AISummaryHelper injectAISummaryHelper(AISummaryHelper instance) {
      AISummaryHelper_MembersInjector.injectContext(instance, context());
      AISummaryHelper_MembersInjector.injectPgpManager(instance, pgpManager());
      return instance;
    }

    /**
     * Receives nine fields; actionHelper(), multipleMessageViewAdapter(), messageViewer() and
     * aISummaryHelper() each construct new objects during this call.
     */
    private MultipleMessageViewFragment injectMultipleMessageViewFragment(
        MultipleMessageViewFragment instance) {
      MultipleMessageViewFragment_MembersInjector.injectMCacheManager(instance, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerComponentImpl.topManagerModule));
      MultipleMessageViewFragment_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      MultipleMessageViewFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      MultipleMessageViewFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      MultipleMessageViewFragment_MembersInjector.injectMActionHelper(instance, actionHelper());
      MultipleMessageViewFragment_MembersInjector.injectMMultipleMessageViewAdapter(instance, multipleMessageViewAdapter());
      MultipleMessageViewFragment_MembersInjector.injectMOpenNextHelper(instance, messageViewer());
      MultipleMessageViewFragment_MembersInjector.injectMSynoContactManager(instance, UserModule_ProvideAbstractContactManagerFactory.provideAbstractContactManager(userComponentImpl.userModule));
      MultipleMessageViewFragment_MembersInjector.injectMAISummaryHelper(instance, aISummaryHelper());
      return instance;
    }

    /**
     * Only a data-set manager and a fresh ActionHelper.
     */
    private SingleMessageViewFragment injectSingleMessageViewFragment(
        SingleMessageViewFragment instance) {
      SingleMessageViewFragment_MembersInjector.injectDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      SingleMessageViewFragment_MembersInjector.injectActionHelper(instance, actionHelper());
      return instance;
    }

    /**
     * Gets its own PgpManager through pgpManager(), separate from the ones in AISummaryHelper or
     * SingleMessageController.
     */
    private ComposerFragment injectComposerFragment(ComposerFragment instance) {
      ComposerFragment_MembersInjector.injectMCacheManager(instance, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerComponentImpl.topManagerModule));
      ComposerFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      ComposerFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      ComposerFragment_MembersInjector.injectMPgpManager(instance, pgpManager());
      ComposerFragment_MembersInjector.injectMContactManager(instance, UserModule_ProvideContactManagerFactory.provideContactManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Same single-field pattern as the other OpenNextHelper variants.
     */
    private OpenNextHelper.MessagePager injectMessagePager(OpenNextHelper.MessagePager instance) {
      OpenNextHelper_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * The MessagePager helper is created and filled before it is handed to the fragment.
     */
    private MultipleMessagePagerFragment injectMultipleMessagePagerFragment(
        MultipleMessagePagerFragment instance) {
      MultipleMessagePagerFragment_MembersInjector.injectOpenNextHelper(instance, messagePager());
      return instance;
    }

    /**
     * The contact field here is filled from the contact package manager, while
     * ContactBrowsingFragment's contact field takes UserModule's contact manager.
     */
    private ContactListFragment injectContactListFragment(ContactListFragment instance) {
      ContactListFragment_MembersInjector.injectContactManager(instance, UserModule_ProvideContactPackageManagerFactory.provideContactPackageManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Completes the adapter after construction with the user's mailbox and label managers.
     */
    private ChooseNotificationSourceAdapter injectChooseNotificationSourceAdapter(
        ChooseNotificationSourceAdapter instance) {
      ChooseNotificationSourceAdapter_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      ChooseNotificationSourceAdapter_MembersInjector.injectMLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * The adapter is built with the application context and completed in full before the fragment
     * receives it.
     */
    private ChooseNotificationSourceFragment injectChooseNotificationSourceFragment(
        ChooseNotificationSourceFragment instance) {
      ChooseNotificationSourceFragment_MembersInjector.injectMAdapter(instance, chooseNotificationSourceAdapter());
      return instance;
    }

    /**
     * Single field, the user's mailbox manager.
     */
    private ChooseMailboxFragment injectChooseMailboxFragment(ChooseMailboxFragment instance) {
      ChooseMailboxFragment_MembersInjector.injectMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Both single- and multi-label fragments are filled through
     * ChooseLabelFragment_MembersInjector, so the label manager field they share is set
     * identically.
     */
    private ChooseSingleLabelFragment injectChooseSingleLabelFragment(
        ChooseSingleLabelFragment instance) {
      ChooseLabelFragment_MembersInjector.injectLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Same wiring as the single-label fragment above.
     */
    private ChooseMultiLabelFragment injectChooseMultiLabelFragment(
        ChooseMultiLabelFragment instance) {
      ChooseLabelFragment_MembersInjector.injectLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Gets the root account manager, a new DataSourceManager and the user's contact manager.
     */
    private AdvancedSearchOptionFragment injectAdvancedSearchOptionFragment(
        AdvancedSearchOptionFragment instance) {
      AdvancedSearchOptionFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      AdvancedSearchOptionFragment_MembersInjector.injectMDataSourceManager(instance, dataSourceManager());
      AdvancedSearchOptionFragment_MembersInjector.injectMContactManager(instance, UserModule_ProvideContactManagerFactory.provideContactManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Only the slide-menu config manager is set here; its other dependencies arrived through the
     * constructor.
     */
    private SlideMenuItemProvider injectSlideMenuItemProvider(SlideMenuItemProvider instance) {
      SlideMenuItemProvider_MembersInjector.injectSlideMenuConfigManager(instance, UserModule_ProvideSlideMenuConfigManagerFactory.provideSlideMenuConfigManager(userComponentImpl.userModule));
      return instance;
    }

    /**
     * Receives the same four user-level managers that the adapter's SlideMenuItemProvider gets,
     * each asked from UserModule again; they are one object only if UserModule returns the same
     * instance.
     */
    private MailDrawerFragment injectMailDrawerFragment(MailDrawerFragment instance) {
      MailDrawerFragment_MembersInjector.injectMSlideMenuConfigManager(instance, UserModule_ProvideSlideMenuConfigManagerFactory.provideSlideMenuConfigManager(userComponentImpl.userModule));
      MailDrawerFragment_MembersInjector.injectMMailboxManager(instance, UserModule_ProvideMailboxManagerFactory.provideMailboxManager(userComponentImpl.userModule));
      MailDrawerFragment_MembersInjector.injectMLabelManager(instance, UserModule_ProvideLabelManagerFactory.provideLabelManager(userComponentImpl.userModule));
      MailDrawerFragment_MembersInjector.injectMPriorityMailboxManager(instance, UserModule_ProvidePriorityMailboxManagerFactory.providePriorityMailboxManager(userComponentImpl.userModule));
      MailDrawerFragment_MembersInjector.injectMAdapter(instance, slideMenuItemAdapter());
      return instance;
    }

    /**
     * Sets the fragment context and the account manager from the root module.
     */
    private ManageSignatureFragment injectManageSignatureFragment(
        ManageSignatureFragment instance) {
      ManageSignatureFragment_MembersInjector.injectMContext(instance, context());
      ManageSignatureFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * Single field, the root account manager.
     */
    private EditSimpleDateEventFragment injectEditSimpleDateEventFragment(
        EditSimpleDateEventFragment instance) {
      EditSimpleDateEventFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * The contact manager comes from UserModule and the app state manager from the root module.
     */
    private ContactBrowsingFragment injectContactBrowsingFragment(
        ContactBrowsingFragment instance) {
      ContactBrowsingFragment_MembersInjector.injectContactManager(instance, UserModule_ProvideContactManagerFactory.provideContactManager(userComponentImpl.userModule));
      ContactBrowsingFragment_MembersInjector.injectAppStateManager(instance, TopManagerModule_ProvideAppStateManagerFactory.provideAppStateManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }

    /**
     * Built through its factory with the user's contact manager as the only constructor argument.
     */
    private FrequentUsedContactAdapter frequentUsedContactAdapter() {
      return FrequentUsedContactAdapter_Factory.newInstance(UserModule_ProvideContactManagerFactory.provideContactManager(userComponentImpl.userModule));
    }

    /**
     * The fragment and its new adapter each request the contact manager from UserModule
     * separately.
     */
    private FrequentUsedContactFragment injectFrequentUsedContactFragment(
        FrequentUsedContactFragment instance) {
      FrequentUsedContactFragment_MembersInjector.injectMContactManager(instance, UserModule_ProvideContactManagerFactory.provideContactManager(userComponentImpl.userModule));
      FrequentUsedContactFragment_MembersInjector.injectMAdapter(instance, frequentUsedContactAdapter());
      return instance;
    }

    /**
     * The background sync manager is obtained through the root component's method, which also
     * requests a CacheManager; the DataSourceManager is a new one for this fragment.
     */
    private HostMailFragment injectHostMailFragment(HostMailFragment instance) {
      HostMailFragment_MembersInjector.injectMDataSetManager(instance, TopManagerModule_ProvideDataSetManagerFactory.provideDataSetManager(topManagerComponentImpl.topManagerModule));
      HostMailFragment_MembersInjector.injectMSlideMenuConfigManager(instance, UserModule_ProvideSlideMenuConfigManagerFactory.provideSlideMenuConfigManager(userComponentImpl.userModule));
      HostMailFragment_MembersInjector.injectMAppStateManager(instance, TopManagerModule_ProvideAppStateManagerFactory.provideAppStateManager(topManagerComponentImpl.topManagerModule));
      HostMailFragment_MembersInjector.injectMBackgroundSyncManager(instance, topManagerComponentImpl.backgroundSyncManager());
      HostMailFragment_MembersInjector.injectMDataSourceManager(instance, dataSourceManager());
      HostMailFragment_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }
  }

  /**
   * Collects the FragmentActivity that the main-activity component needs, along with its parent
   * components.
   */
  private static final class MainActivitySubComponentBuilder implements MainActivitySubComponent.Builder {
    private final TopManagerComponentImpl topManagerComponentImpl;

    private final UserComponentImpl userComponentImpl;

    private FragmentActivity activity;

    private MainActivitySubComponentBuilder(TopManagerComponentImpl topManagerComponentImpl,
        UserComponentImpl userComponentImpl) {
      this.topManagerComponentImpl = topManagerComponentImpl;
      this.userComponentImpl = userComponentImpl;
    }

    @Override
    public MainActivitySubComponentBuilder activity(FragmentActivity activity) {
      // Rejects null with NullPointerException at the setter; a later call replaces the earlier
      // activity.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws IllegalStateException if activity() was never called, then builds with a fresh
     * ActivityModule for this one activity.
     */
    @Override
    public MainActivitySubComponent build() {
      Preconditions.checkBuilderRequirement(activity, FragmentActivity.class);
      return new MainActivitySubComponentImpl(topManagerComponentImpl, userComponentImpl, new ActivityModule(), activity);
    }
  }

  /**
   * Activity-level graph for MainActivity: combines both parent modules with an ActivityModule and
   * the activity, and builds its helpers anew for each injection.
   */
  private static final class MainActivitySubComponentImpl implements MainActivitySubComponent {
    private final TopManagerComponentImpl topManagerComponentImpl;

    private final UserComponentImpl userComponentImpl;

    private final ActivityModule activityModule;

    private final FragmentActivity activity;

    private final MainActivitySubComponentImpl mainActivitySubComponentImpl = this;

    private MainActivitySubComponentImpl(TopManagerComponentImpl topManagerComponentImpl,
        UserComponentImpl userComponentImpl, ActivityModule activityModuleParam,
        FragmentActivity activityParam) {
      this.topManagerComponentImpl = topManagerComponentImpl;
      this.userComponentImpl = userComponentImpl;
      this.activityModule = activityModuleParam;
      this.activity = activityParam;

    }

    @Override
    public void inject(MainActivity object) {
      injectMainActivity(object);
    }

    /**
     * Context is derived from ActivityModule and this activity, so helpers created here use the
     * activity's context rather than the application one.
     */
    private Context context() {
      return ActivityModule_ProvideContextFactory.provideContext(activityModule, activity);
    }

    /**
     * Created empty and then filled by injectSwitchLoginHelperWithUI(), which also runs its init
     * step.
     */
    private SwitchLoginHelperWithUI switchLoginHelperWithUI() {
      return injectSwitchLoginHelperWithUI(SwitchLoginHelperWithUI_Factory.newInstance());
    }

    /**
     * Built from the root account and login managers plus the activity context; a new instance is
     * made for every MainActivity injection.
     */
    private AppUpdateManager appUpdateManager() {
      return new AppUpdateManager(TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule), TopManagerModule_ProvideLoginManagerFactory.provideLoginManager(topManagerComponentImpl.topManagerModule), context());
    }

    /**
     * Fields are set first and injectDoInit runs last, after context, activity, login manager,
     * account manager and cache manager are in place; moving it earlier would run the init step
     * before those fields are set.
     */
    private SwitchLoginHelperWithUI injectSwitchLoginHelperWithUI(SwitchLoginHelperWithUI instance) {
      BaseLoginHelper_MembersInjector.injectMContext(instance, context());
      BaseLoginHelper_MembersInjector.injectMActivity(instance, activity);
      BaseLoginHelper_MembersInjector.injectMLoginManager(instance, TopManagerModule_ProvideLoginManagerFactory.provideLoginManager(topManagerComponentImpl.topManagerModule));
      BaseLoginHelper_MembersInjector.injectMAccountManager(instance, TopManagerModule_ProvideAccountManagerFactory.provideAccountManager(topManagerComponentImpl.topManagerModule));
      SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, TopManagerModule_ProvideCacheManagerFactory.provideCacheManager(topManagerComponentImpl.topManagerModule));
      SwitchLoginHelperWithUI_MembersInjector.injectDoInit(instance);
      return instance;
    }

    /**
     * The switch-login helper and app update manager are built during this call, while the login,
     * calendar and app state managers come straight from the two parent modules.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectMLoginManager(instance, TopManagerModule_ProvideLoginManagerFactory.provideLoginManager(topManagerComponentImpl.topManagerModule));
      MainActivity_MembersInjector.injectMSwitchLoginHelperWithUI(instance, switchLoginHelperWithUI());
      MainActivity_MembersInjector.injectMAppUpdateManager(instance, appUpdateManager());
      MainActivity_MembersInjector.injectMCalendarManager(instance, UserModule_ProvideCalendarManagerFactory.provideCalendarManager(userComponentImpl.userModule));
      MainActivity_MembersInjector.injectMAppStateManager(instance, TopManagerModule_ProvideAppStateManagerFactory.provideAppStateManager(topManagerComponentImpl.topManagerModule));
      return instance;
    }
  }
}
