/*
 * Declares the app-wide Dagger component built from TopManagerModule. Components that list it as a
 * dependency, such as ActivityComponent, can receive only the objects its provision methods
 * expose. It also fills the fields of three service-side classes, and it opens the per-user graph
 * through plus, which adds UserModule.
 */
package com.zalvono.dsmail.injection.component;

import android.content.Context;

import com.zalvono.dsmail.injection.module.TopManagerModule;
import com.zalvono.dsmail.injection.module.UserModule;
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
import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.services.HistoryEventService;
import com.zalvono.dsmail.services.NotificationActionService;
import com.zalvono.dsmail.services.PushNotificationHelper;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import dagger.Component;

/**
 * No scope annotation is given, so Dagger accepts only unscoped bindings here; objects are created
 * per request unless the module itself keeps them.
 */
@Component(
        modules = {TopManagerModule.class}
)
public interface TopManagerComponent {

    // The qualifier keeps this application Context apart from unqualified Context bindings, such
    // as the fragment Context in child graphs.
    @ApplicationContext
    Context applicationContext();

    WorkEnvironment workEnvironment();

    MailWorkEnvironment mailWorkEnvironment();

    ShareHistoryManager shareHistoryManager();

    AccountManager accountManger();

    LoginManager loginManager();

    AppStateManager appStateManager();

    NewMailManager newMailManager();

    PushNotificationManager pushNotificationManager();

    MailPushRecordManager mailPushRecordManager();

    CalendarPushRecordManager calendarPushRecordManager();

    StatusManager statusManager();

    CacheManager cacheManager();

    DataSetManager dataSetManager();

    BackgroundSyncManager backgroundSyncManager();

    CertificateStorageManager certificateStorageManager();

    // Each call creates a new UserComponent holding the given UserModule; that component sees
    // every binding of this component plus UserModule's own.
    UserComponent plus(UserModule userModule);

    // These fill the fields of existing instances; a caller must pass the object and call inject
    // before relying on its injected fields.
    void inject(PushNotificationHelper target);

    void inject(NotificationActionService target);

    void inject(HistoryEventService target);
}
