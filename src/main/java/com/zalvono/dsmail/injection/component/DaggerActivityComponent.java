/*
 * Builds the dependency graph for one activity. The builder takes a FragmentActivity and a
 * TopManagerComponent, and build() returns an ActivityComponentImpl that fills the injected fields
 * of the listed activities. Shared managers, such as the login and account managers, come from the
 * TopManagerComponent. Login helpers are created new on each request and given the activity, an
 * activity context from ActivityModule and those managers. Each inject call delegates to a private
 * injectX method that sets the fields one by one through the member injectors; the component
 * itself caches nothing.
 */
package com.zalvono.dsmail.injection.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.activities.AllConnectionActivity;
import com.zalvono.dsmail.activities.AllConnectionActivity_MembersInjector;
import com.zalvono.dsmail.activities.AppLoginActivity;
import com.zalvono.dsmail.activities.AppLoginActivity_MembersInjector;
import com.zalvono.dsmail.activities.CertificateManageActivity;
import com.zalvono.dsmail.activities.CertificateManageActivity_MembersInjector;
import com.zalvono.dsmail.activities.ComposerActivity;
import com.zalvono.dsmail.activities.ComposerActivity_MembersInjector;
import com.zalvono.dsmail.activities.HistoryLoginActivity;
import com.zalvono.dsmail.activities.HistoryLoginActivity_MembersInjector;
import com.zalvono.dsmail.activities.LoginActivity;
import com.zalvono.dsmail.activities.LoginActivity_MembersInjector;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.LoginPortalActivity_MembersInjector;
import com.zalvono.dsmail.activities.NewConnectionActivity;
import com.zalvono.dsmail.activities.NewConnectionActivity_MembersInjector;
import com.zalvono.dsmail.activities.NotificationLaunchActivity;
import com.zalvono.dsmail.activities.NotificationLaunchActivity_MembersInjector;
import com.zalvono.dsmail.activities.ProfileActivity;
import com.zalvono.dsmail.activities.ProfileActivity_MembersInjector;
import com.zalvono.dsmail.activities.SplashActivity;
import com.zalvono.dsmail.activities.SplashActivity_MembersInjector;
import com.zalvono.dsmail.injection.module.ActivityModule;
import com.zalvono.dsmail.injection.module.ActivityModule_ProvideContextFactory;
import com.zalvono.dsmail.model.login.BaseLoginHelper_MembersInjector;
import com.zalvono.dsmail.model.login.LoginHelper;
import com.zalvono.dsmail.model.login.LoginHelper_Factory;
import com.zalvono.dsmail.model.login.LoginHelper_MembersInjector;
import com.zalvono.dsmail.model.login.SwitchLoginHelper;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI_Factory;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI_MembersInjector;
import com.zalvono.dsmail.model.login.SwitchLoginHelper_Factory;
import com.zalvono.dsmail.model.login.SwitchLoginHelper_MembersInjector;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerActivityComponent {
  // Not instantiable; a component is obtained only through builder().
  private DaggerActivityComponent() {
  }

  // Each call returns a new builder, so setters called on one builder do not affect another.
  public static ActivityComponent.Builder builder() {
    return new Builder();
  }

  // The setters reject null at once. build() throws IllegalStateException if the activity or the
  // top manager component was never set.
  private static final class Builder implements ActivityComponent.Builder {
    private FragmentActivity activity;

    private TopManagerComponent topManagerComponent;

    @Override
    public Builder activity(FragmentActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public Builder topManagerComponent(TopManagerComponent component) {
      this.topManagerComponent = Preconditions.checkNotNull(component);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, FragmentActivity.class);
      Preconditions.checkBuilderRequirement(topManagerComponent, TopManagerComponent.class);
      // A new ActivityModule is made for each component.
      return new ActivityComponentImpl(new ActivityModule(), topManagerComponent, activity);
    }
  }

  // Holds the module, the activity and the top component for its whole life. Every provision
  // method reads these three fields, so one instance serves the single activity it was built with.
  private static final class ActivityComponentImpl implements ActivityComponent {
    private final ActivityModule activityModule;

    private final TopManagerComponent topManagerComponent;

    private final FragmentActivity activity;

    private final ActivityComponentImpl activityComponentImpl = this;

    private ActivityComponentImpl(ActivityModule activityModuleParam,
        TopManagerComponent topManagerComponentParam, FragmentActivity activityParam) {
      this.activityModule = activityModuleParam;
      this.topManagerComponent = topManagerComponentParam;
      this.activity = activityParam;
    }

    /**
     * Not cached: each injection point asks the module again with the bound activity.
     */
    private Context context() {
      return ActivityModule_ProvideContextFactory.provideContext(activityModule, ActivityComponentImpl.this.activity);
    }

    /**
     * Returns a new LoginHelper on each call. The factory creates a bare instance, and
     * injectLoginHelper fills its fields before it is handed out, so callers never receive a
     * half-set helper.
     */
    private LoginHelper loginHelper() {
      return injectLoginHelper(LoginHelper_Factory.newInstance());
    }

    /**
     * Follows the same pattern for SwitchLoginHelper, so each AppLoginActivity,
     * NewConnectionActivity and AllConnectionActivity injection gets its own instance.
     */
    private SwitchLoginHelper switchLoginHelper() {
      return injectSwitchLoginHelper(SwitchLoginHelper_Factory.newInstance());
    }

    /**
     * Used only for NotificationLaunchActivity; like the other helpers, it is built fresh on each
     * call.
     */
    private SwitchLoginHelperWithUI switchLoginHelperWithUI() {
      return injectSwitchLoginHelperWithUI(SwitchLoginHelperWithUI_Factory.newInstance());
    }

    /**
     * The public inject methods only forward to the matching private injectX method. The overload
     * chosen by the argument's static type decides which fields are set.
     */
    @Override
    public void inject(LoginPortalActivity activity) {
      injectLoginPortalActivity(activity);
    }

    @Override
    public void inject(AppLoginActivity activity) {
      injectAppLoginActivity(activity);
    }

    @Override
    public void inject(SplashActivity activity) {
      injectSplashActivity(activity);
    }

    @Override
    public void inject(ComposerActivity activity) {
      injectComposerActivity(activity);
    }

    @Override
    public void inject(NotificationLaunchActivity activity) {
      injectNotificationLaunchActivity(activity);
    }

    @Override
    public void inject(AllConnectionActivity activity) {
      injectAllConnectionActivity(activity);
    }

    @Override
    public void inject(CertificateManageActivity activity) {
      injectCertificateManageActivity(activity);
    }

    @Override
    public void inject(ProfileActivity activity) {
      injectProfileActivity(activity);
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    @Override
    public void inject(HistoryLoginActivity activity) {
      injectHistoryLoginActivity(activity);
    }

    @Override
    public void inject(NewConnectionActivity activity) {
      injectNewConnectionActivity(activity);
    }

    /**
     * Fields set through BaseLoginHelper_MembersInjector come first, then LoginHelper's own
     * application context. Each value from TopManagerComponent passes through
     * checkNotNullFromComponent, so a null from the top component throws a NullPointerException
     * during injection instead of leaving a null field.
     */
    private LoginHelper injectLoginHelper(LoginHelper instance) {
      BaseLoginHelper_MembersInjector.injectMContext(instance, context());
      // mActivity gets the builder's activity directly, while mContext above comes from
      // ActivityModule, which is given that same activity.
      BaseLoginHelper_MembersInjector.injectMActivity(instance, activity);
      BaseLoginHelper_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      BaseLoginHelper_MembersInjector.injectMAccountManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.accountManger()));
      // Only LoginHelper receives the application context; the switch helpers get the cache
      // manager instead.
      LoginHelper_MembersInjector.injectMApplicationContext(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.applicationContext()));
      return instance;
    }

    /**
     * Sets the same base fields as LoginHelper, plus a cache manager in place of the application
     * context.
     */
    private SwitchLoginHelper injectSwitchLoginHelper(SwitchLoginHelper instance) {
      BaseLoginHelper_MembersInjector.injectMContext(instance, context());
      BaseLoginHelper_MembersInjector.injectMActivity(instance, activity);
      BaseLoginHelper_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      BaseLoginHelper_MembersInjector.injectMAccountManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.accountManger()));
      SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.cacheManager()));
      return instance;
    }

    /**
     * Receives the full SwitchLoginHelper field set, cache manager included, before its init step
     * runs.
     */
    private SwitchLoginHelperWithUI injectSwitchLoginHelperWithUI(
        SwitchLoginHelperWithUI instance) {
      BaseLoginHelper_MembersInjector.injectMContext(instance, context());
      BaseLoginHelper_MembersInjector.injectMActivity(instance, activity);
      BaseLoginHelper_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      BaseLoginHelper_MembersInjector.injectMAccountManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.accountManger()));
      SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.cacheManager()));
      // The init step runs last, once every field above is in place.
      SwitchLoginHelperWithUI_MembersInjector.injectDoInit(instance);
      return instance;
    }

    /**
     * LoginPortalActivity, LoginActivity and HistoryLoginActivity each get a fresh LoginHelper and
     * have no other fields set here.
     */
    private LoginPortalActivity injectLoginPortalActivity(LoginPortalActivity instance) {
      LoginPortalActivity_MembersInjector.injectMLoginHelper(instance, loginHelper());
      return instance;
    }

    private AppLoginActivity injectAppLoginActivity(AppLoginActivity instance) {
      // The helper is fully injected before it is stored in the activity, and the login manager is
      // then fetched again from the top component for the activity's own field.
      AppLoginActivity_MembersInjector.injectMSwitchLoginHelper(instance, switchLoginHelper());
      AppLoginActivity_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      return instance;
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectMLoginHelper(instance, loginHelper());
      return instance;
    }

    private HistoryLoginActivity injectHistoryLoginActivity(HistoryLoginActivity instance) {
      HistoryLoginActivity_MembersInjector.injectMLoginHelper(instance, loginHelper());
      return instance;
    }

    private NewConnectionActivity injectNewConnectionActivity(NewConnectionActivity instance) {
      // NewConnectionActivity's mLoginHelper field receives a SwitchLoginHelper, not a
      // LoginHelper.
      NewConnectionActivity_MembersInjector.injectMLoginHelper(instance, switchLoginHelper());
      // As with AppLoginActivity, the login manager goes both into the activity and, through the
      // helper, into the SwitchLoginHelper.
      NewConnectionActivity_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      return instance;
    }

    private SplashActivity injectSplashActivity(SplashActivity instance) {
      // SplashActivity takes only top-level managers and gets no login helper.
      SplashActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      SplashActivity_MembersInjector.injectShareHistoryManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.shareHistoryManager()));
      return instance;
    }

    private ComposerActivity injectComposerActivity(ComposerActivity instance) {
      // ComposerActivity receives the login and account managers straight from the top component,
      // with no helper.
      ComposerActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      ComposerActivity_MembersInjector.injectAccountManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.accountManger()));
      return instance;
    }

    private NotificationLaunchActivity injectNotificationLaunchActivity(
        NotificationLaunchActivity instance) {
      // The login manager is set before the helper is built. The helper's own init step runs
      // inside switchLoginHelperWithUI() before the helper is stored.
      NotificationLaunchActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      NotificationLaunchActivity_MembersInjector.injectSwitchLoginHelperWithUI(instance, switchLoginHelperWithUI());
      return instance;
    }

    private AllConnectionActivity injectAllConnectionActivity(AllConnectionActivity instance) {
      // AllConnectionActivity gets only a SwitchLoginHelper, which already carries its own login
      // manager.
      AllConnectionActivity_MembersInjector.injectMSwitchLoginHelper(instance, switchLoginHelper());
      return instance;
    }

    private CertificateManageActivity injectCertificateManageActivity(
        CertificateManageActivity instance) {
      // CertificateManageActivity and ProfileActivity each need only the login manager.
      CertificateManageActivity_MembersInjector.injectMLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      return instance;
    }

    /**
     * Like each injectX method, returns the instance it was given, although inject() discards the
     * result.
     */
    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      ProfileActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(topManagerComponent.loginManager()));
      return instance;
    }
  }
}
