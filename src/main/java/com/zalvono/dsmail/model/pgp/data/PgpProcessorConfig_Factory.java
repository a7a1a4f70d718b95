/*
 * Dagger factory for PgpProcessorConfig that hands out one shared, stateless factory object and
 * builds a new config on every get() call.
 */
package com.zalvono.dsmail.model.pgp.data;

import dagger.internal.Factory;

public final class PgpProcessorConfig_Factory implements Factory<PgpProcessorConfig> {
    @Override
    public PgpProcessorConfig get() {
        return newInstance();
    }

    public static PgpProcessorConfig_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static PgpProcessorConfig newInstance() {
        return new PgpProcessorConfig();
    }

    /**
     * The holder class is initialised only on the first create() call, and the JVM runs that
     * initialisation once, thread-safely.
     */
    private static final class InstanceHolder {
        private static final PgpProcessorConfig_Factory INSTANCE = new PgpProcessorConfig_Factory();
    }
}
