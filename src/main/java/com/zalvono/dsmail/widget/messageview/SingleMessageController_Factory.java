/*
 * Creates SingleMessageController objects for Dagger dependency injection. Each dependency is held
 * as a Provider and only resolved when get is called. Every call of get therefore asks each
 * provider again and builds a new controller; whether the providers return shared or fresh
 * instances depends on how they are bound. create wraps a set of providers in a factory, and
 * newInstance, which get uses, builds a controller directly from values that are already resolved.
 */
package com.zalvono.dsmail.widget.messageview;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.zalvono.dsmail.model.pgp.PgpManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SingleMessageController_Factory implements Factory<SingleMessageController> {
    /**
     * Providers are stored unresolved, so building the factory does not yet obtain a context,
     * managers or lifecycle owner.
     */
    private final Provider<Context> contextProvider;

    private final Provider<CacheManager> cacheManagerProvider;

    private final Provider<DataSetManager> dataSetManagerProvider;

    private final Provider<PgpManager> pgpManagerProvider;

    private final Provider<LifecycleOwner> lifecycleOwnerProvider;

    public SingleMessageController_Factory(Provider<Context> contextProvider,
                                           Provider<CacheManager> cacheManagerProvider,
                                           Provider<DataSetManager> dataSetManagerProvider,
                                           Provider<PgpManager> pgpManagerProvider,
                                           Provider<LifecycleOwner> lifecycleOwnerProvider) {
        this.contextProvider = contextProvider;
        this.cacheManagerProvider = cacheManagerProvider;
        this.dataSetManagerProvider = dataSetManagerProvider;
        this.pgpManagerProvider = pgpManagerProvider;
        this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    }

    @Override
    public SingleMessageController get() {
        // Providers are resolved left to right in argument order: context, cache manager, data set
        // manager, PGP manager, then lifecycle owner. If one throws, the build stops and the later
        // providers are not asked.
        return newInstance(
                contextProvider.get(),
                cacheManagerProvider.get(),
                dataSetManagerProvider.get(),
                pgpManagerProvider.get(),
                lifecycleOwnerProvider.get());
    }

    public static SingleMessageController_Factory create(
            Provider<Context> contextProvider,
            Provider<CacheManager> cacheManagerProvider,
            Provider<DataSetManager> dataSetManagerProvider,
            Provider<PgpManager> pgpManagerProvider,
            Provider<LifecycleOwner> lifecycleOwnerProvider) {
        // Static form of the constructor; each call returns a new factory.
        return new SingleMessageController_Factory(contextProvider, cacheManagerProvider, dataSetManagerProvider, pgpManagerProvider, lifecycleOwnerProvider);
    }

    public static SingleMessageController newInstance(
            Context context,
            CacheManager cacheManager,
            DataSetManager dataSetManager,
            PgpManager pgpManager,
            LifecycleOwner lifecycleOwner) {
        // Values pass straight through in the controller constructor's parameter order, and
        // nothing here checks them for null.
        return new SingleMessageController(context, cacheManager, dataSetManager, pgpManager, lifecycleOwner);
    }
}
