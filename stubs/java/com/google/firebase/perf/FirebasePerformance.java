/*
 * Stand-in for com.google.firebase:firebase-perf (FirebasePerformance), which Maven Central does
 * not serve. Only the members the app calls. No performance data is collected.
 */
package com.google.firebase.perf;

public final class FirebasePerformance {

    private static FirebasePerformance sInstance;

    private boolean mPerformanceCollectionEnabled = true;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (sInstance == null) {
            sInstance = new FirebasePerformance();
        }
        return sInstance;
    }

    public boolean isPerformanceCollectionEnabled() {
        return mPerformanceCollectionEnabled;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        mPerformanceCollectionEnabled = enabled;
    }
}
