package androidx.core.app;

import android.content.Intent;
import android.util.Log;

/**
 * A JobIntentService that survives the platform's job bookkeeping races: once the system has
 * stopped or finished a job, taking the next work item may throw SecurityException and completing
 * one may throw IllegalArgumentException ("Given work is not active"). Both end the current work
 * quietly instead of crashing the app. It lives in this package to reach JobIntentService's
 * package-private work queue.
 */
public abstract class SynoSafeJobIntentService extends JobIntentService {

    private static final String TAG = "SynoSafeJobIntentService";

    @Override
    GenericWorkItem dequeueWork() {
        GenericWorkItem workItem;
        try {
            workItem = super.dequeueWork();
        } catch (SecurityException e) {
            Log.e(TAG, "dequeueWork failed", e);
            return null;
        }
        return workItem == null ? null : new SafeWorkItem(workItem);
    }

    /**
     * Passes everything to the platform's item, only guarding complete().
     */
    static final class SafeWorkItem implements GenericWorkItem {

        private final GenericWorkItem mWorkItem;

        SafeWorkItem(GenericWorkItem workItem) {
            mWorkItem = workItem;
        }

        @Override
        public Intent getIntent() {
            return mWorkItem.getIntent();
        }

        @Override
        public void complete() {
            try {
                mWorkItem.complete();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "complete failed", e);
            }
        }
    }
}
