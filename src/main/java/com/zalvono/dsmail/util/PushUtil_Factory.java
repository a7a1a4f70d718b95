/*
 * A Dagger factory for PushUtil. Each get() takes a context from the given provider and constructs
 * a new PushUtil, so the MIUI check and provider choice run again on every call.
 */
package com.zalvono.dsmail.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushUtil_Factory implements Factory<PushUtil> {
    private final Provider<Context> contextProvider;

    public PushUtil_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public PushUtil get() {
        return new PushUtil(contextProvider.get());
    }

    public static Factory<PushUtil> create(Provider<Context> contextProvider) {
        return new PushUtil_Factory(contextProvider);
    }
}
