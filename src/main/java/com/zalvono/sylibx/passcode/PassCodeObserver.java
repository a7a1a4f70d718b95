package com.zalvono.sylibx.passcode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the process lifecycle: the app is in the foreground from the first started activity
 * until the last one stops (a stop for a configuration change does not count). Registered {@link AppCallback}s hear each change.
 * {@link #setSkipPassCode(boolean)} marks the next return to the foreground as one from an
 * activity the app started itself (camera, chooser, ...); the mark is cleared on that return.
 */
public class PassCodeObserver implements DefaultLifecycleObserver {

    public interface AppCallback {
        default void onForeground() {
        }

        default void onBackground() {
        }
    }

    private static final PassCodeObserver sInstance = new PassCodeObserver();

    private final CopyOnWriteArrayList<AppCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile boolean mIsForeground = false;
    private volatile boolean mSkipPassCode = false;
    private boolean mIsObserving = false;

    private PassCodeObserver() {
    }

    public static PassCodeObserver getInstance() {
        return sInstance;
    }

    /**
     * Starts following the process lifecycle (once) and adds the app's callback.
     */
    public static void register(Application application, AppCallback callback) {
        sInstance.observe(application);
        registerAppCallback(callback);
    }

    public static void registerAppCallback(AppCallback callback) {
        if (callback != null) {
            sInstance.mCallbacks.addIfAbsent(callback);
        }
    }

    public static void unregisterAppCallback(AppCallback callback) {
        sInstance.mCallbacks.remove(callback);
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public boolean getSkipPassCode() {
        return mSkipPassCode;
    }

    public void setSkipPassCode(boolean skipPassCode) {
        mSkipPassCode = skipPassCode;
    }

    private synchronized void observe(Application application) {
        if (mIsObserving) {
            return;
        }
        mIsObserving = true;
        // ProcessLifecycleOwner only runs when androidx.startup's provider has set it up from the
        // manifest; without it the started activities are counted here instead.
        if (AppInitializer.getInstance(application).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } else {
            application.registerActivityLifecycleCallbacks(new StartedActivityCounter());
        }
    }

    private class StartedActivityCounter implements Application.ActivityLifecycleCallbacks {
        private int mStartedCount = 0;

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            mStartedCount++;
            if (mStartedCount == 1 && !mIsForeground) {
                onStart(ProcessLifecycleOwner.get());
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            mStartedCount = Math.max(0, mStartedCount - 1);
            if (mStartedCount == 0 && !activity.isChangingConfigurations() && mIsForeground) {
                onStop(ProcessLifecycleOwner.get());
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        mIsForeground = true;
        for (AppCallback callback : mCallbacks) {
            callback.onForeground();
        }
        mSkipPassCode = false;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        mIsForeground = false;
        for (AppCallback callback : mCallbacks) {
            callback.onBackground();
        }
    }
}
