/*
 * Base for classes that turn an exception into user text; subclasses implement interpreteException
 * and resolve string resources through the Context given at construction.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

/**
 * Turns an exception into the message shown to the user.
 */
public abstract class BaseExceptionInterpreter {
    private final Context mContext;

    public BaseExceptionInterpreter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getString(int resId) {
        // A null context makes these lookups throw NullPointerException.
        return mContext.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    public abstract String interpreteException(Exception exception);
}
