/*
 * Tracks the total size of the message folders and trims it to a preference-set limit by deleting
 * the oldest message entries first. Rescans, increments, decrements, trims and clears all run as
 * tasks on one single-thread executor, so they update mSize one at a time in submission order.
 * After each change the new total is posted to the constructing thread and emitted to subscribers.
 * A change to the limit preference, and every size increase, queues a trim check.
 */
package com.zalvono.dsmail.model.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.file.FileUtilities;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessagesDirHelper {
    private static final String LOG_TAG = MessagesDirHelper.class.getSimpleName();
    private static final String SETTING_CACHE_LIMIT = "set_cache_limit";

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Emits the running total after each update; as a PublishSubject it gives subscribers only
     * totals emitted after they subscribe.
     */
    private final Subject<Long> mSubjectCacheSizeChanged = PublishSubject.create();
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Re-checks the total whenever the limit preference changes, so lowering the limit trims
     * without waiting for the next size increase.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mListener = (sharedPreferences, key) -> {
        if (SETTING_CACHE_LIMIT.equals(key)) {
            checkSize();
        }
    };

    private long mSize;

    MessagesDirHelper(final Context context) {
        mContext = context;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, and every size notification is delivered there.
        mHandler = new Handler();

        // Monitor the cache limit preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(mListener);
    }

    Observable<Long> getObservableCacheSizeChanged() {
        return mSubjectCacheSizeChanged;
    }

    private void notifyCacheSizeChangedOnUiThread() {
        mHandler.post(() -> mSubjectCacheSizeChanged.onNext(mSize));
    }

    void syncSize() {
        // Rebuilds the total by summing dirSize over every message root folder, replacing whatever
        // increments and decrements had accumulated.
        mExecutorService.submit(() -> {
            long totalSize = 0;
            List<File> cacheFolders = Common.getMessagesRootDirList(mContext);
            for (File eachCacheFolder : cacheFolders) {
                totalSize += FileUtilities.dirSize(eachCacheFolder);
            }
            mSize = totalSize;
            notifyCacheSizeChangedOnUiThread();
        });
    }

    void increaseSize(long deltaSize) {
        mExecutorService.submit(() -> {
            mSize += deltaSize;
            notifyCacheSizeChangedOnUiThread();
            // checkSize submits a further task, so the trim runs after this increment and after
            // any tasks already queued.
            checkSize();
        });
    }

    void decreaseSize(long deltaSize) {
        mExecutorService.submit(() -> {
            mSize -= deltaSize;
            notifyCacheSizeChangedOnUiThread();
        });
    }

    private long getSizeLimit() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String sizeLimitUnitStr = sharedPrefs.getString(SETTING_CACHE_LIMIT, "100000");
        // The setting is a string in units of 1024, so the default "100000" gives a limit of
        // 102,400,000.
        return Integer.parseInt(sizeLimitUnitStr) * 1024L;
    }

    private List<File> getAllMessageFiles() {
        List<File> cacheFolders = Common.getMessagesRootDirList(mContext);
        List<File> messageFiles = new ArrayList<>();
        for (File eachCacheFolder : cacheFolders) {
            // listFiles returns null for a missing or unreadable folder; such folders add nothing
            // to the list.
            File[] messageFilesShard = eachCacheFolder.listFiles();
            if (messageFilesShard != null) {
                messageFiles.addAll(Arrays.asList(messageFilesShard));
            }
        }

        return messageFiles;
    }

    private void checkSize() {
        mExecutorService.submit(() -> {
            long sizeLimit = getSizeLimit();

            if (sizeLimit == 0) {
                // We never cleanup messages according to this setting
                return;
            }
            if (mSize <= sizeLimit) {
                // We do not need to cleanup messages
                return;
            }

            List<File> messageFiles = getAllMessageFiles();

            List<Pair<Long, File>> sortedFiles = new ArrayList<>();
            for (File file : messageFiles) {
                sortedFiles.add(new Pair<>(file.lastModified(), file));
            }

            // Ascending by modification time, so the oldest entries come first and are deleted
            // first.
            sortedFiles.sort((lhs, rhs) -> Long.signum((lhs.first - rhs.first)));

            for (Pair<Long, File> eachMessageFile : sortedFiles) {
                // Example: total 120, limit 100, oldest entries of 15, 10 and 30; deleting 15
                // leaves 105, deleting 10 leaves 95, and the loop stops before the third.
                if (mSize <= sizeLimit) {
                    break;
                }
                long deletedFileSize = FileUtilities.removeDirRecursively(eachMessageFile.second);
                mSize -= deletedFileSize;
            }

            notifyCacheSizeChangedOnUiThread();
        });
    }

    public long getSize() {
        return mSize;
    }

    void clearCache() {
        mExecutorService.submit(() -> {
            List<File> cacheFolders = Common.getMessagesRootDirList(mContext);
            for (File eachCacheFolder : cacheFolders) {
                // Missing folders are logged and skipped; mSize is still reset to zero after the
                // loop.
                if (!eachCacheFolder.exists()) {
                    LogUtil.e(LOG_TAG, "Try to clear the cache folder: " + eachCacheFolder.getPath()
                            + ", but it doesn't exist");
                    continue;
                }
                FileUtilities.removeDirRecursively(eachCacheFolder);
            }

            mSize = 0;
            notifyCacheSizeChangedOnUiThread();
        });
    }

    void touch(long messageId) {
        // Runs on the caller's thread, not the executor, and changes no size total; failures are
        // only logged.
        File msgDir = Common.getMessageFilesDir(mContext, messageId);

        try {
            FileUtilities.touchIfExists(msgDir);
        } catch (IllegalArgumentException | SecurityException e) {
            LogUtil.e(LOG_TAG, "touch failed.", e);
        }
    }
}
