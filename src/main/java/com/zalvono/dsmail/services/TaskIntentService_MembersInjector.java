/*
 * A Dagger member injector that copies three Provider instances into the @Inject fields of
 * TaskIntentService. It is built once with the providers through the constructor or create.
 * injectMembers then assigns them to a given service instance, using one static helper per field.
 * Because it writes the fields directly, those fields must stay non-private and in this package.
 */
package com.zalvono.dsmail.services;

import com.zalvono.dsmail.model.runtime.LoginManager;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class TaskIntentService_MembersInjector implements MembersInjector<TaskIntentService> {
    private final Provider<LoginManager> mLoginManagerProvider;
    private final Provider<WorkEnvironment> mWorkEnvironmentProvider;
    private final Provider<MailPlusServerInfoManager> mServerInfoManagerProvider;

    public TaskIntentService_MembersInjector(Provider<LoginManager> mLoginManagerProvider, Provider<WorkEnvironment> mWorkEnvironmentProvider, Provider<MailPlusServerInfoManager> mServerInfoManagerProvider) {
        this.mLoginManagerProvider = mLoginManagerProvider;
        this.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
        this.mServerInfoManagerProvider = mServerInfoManagerProvider;
    }

    /**
     * Arguments are positional: key becomes the login manager provider, value becomes the work
     * environment provider, and the third becomes the server info provider.
     */
    public static MembersInjector<TaskIntentService> create(Provider<LoginManager> key, Provider<WorkEnvironment> value, Provider<MailPlusServerInfoManager> serverInfoManagerProvider) {
        return new TaskIntentService_MembersInjector(key, value, serverInfoManagerProvider);
    }

    @Override
    public void injectMembers(TaskIntentService instance) {
        // Each call overwrites the field on the instance, so injecting twice simply replaces the
        // providers.
        injectMLoginManagerProvider(instance, this.mLoginManagerProvider);
        injectMWorkEnvironmentProvider(instance, this.mWorkEnvironmentProvider);
        injectMServerInfoManagerProvider(instance, this.mServerInfoManagerProvider);
    }

    /**
     * These static setters let other code inject one field without building an injector.
     */
    public static void injectMLoginManagerProvider(TaskIntentService instance, Provider<LoginManager> mLoginManagerProvider) {
        instance.mLoginManagerProvider = mLoginManagerProvider;
    }

    public static void injectMWorkEnvironmentProvider(TaskIntentService instance, Provider<WorkEnvironment> mWorkEnvironmentProvider) {
        instance.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
    }

    public static void injectMServerInfoManagerProvider(TaskIntentService instance, Provider<MailPlusServerInfoManager> mServerInfoManagerProvider) {
        instance.mServerInfoManagerProvider = mServerInfoManagerProvider;
    }

}
