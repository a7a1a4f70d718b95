/*
 * Tracks the attachments of one message being composed: server attachments and locally picked
 * files being uploaded, merged into one list that the UI reads by position. Uploads go through the
 * cache manager with status handlers. These handlers swap placeholders for results and register
 * with a helper, so callers can block until outstanding uploads end. Downloads run as AsyncTasks
 * on the attachment executor and are tracked in a synchronized status map; the cancel calls remove
 * entries from it. Inline images are split into those already on disk and those to fetch.
 * swapContent sets the message id that local folders and inline image files are looked up by.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.AttachmentDownloadWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.providers.util.AttachmentUtils;
import com.zalvono.dsmail.providers.util.InlineImageUtils;
import com.zalvono.dsmail.providers.util.MessageUtils;
import com.zalvono.dsmail.util.FileInfo;
import com.zalvono.sylib.syapi.webapi.work.DesktopTimeoutCheckWork;
import com.zalvono.sylib.syapi.webapi.work.executor.WorkHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class AttachmentManager {

    private static final int START_PROGRESS = 0;

    private OnAttachmentChangeListener mOnAttachmentChangeListener;

    private Context mContext;

    private long mMessageId;
    /**
     * Combined list rebuilt by update(): all server attachments first, then all temp attachments,
     * so positions below mAttachmentList.size() are server items. getItem, removeItem and the
     * listeners use these positions.
     */
    private List<IfBaseAttachment> mAttachmentWorkList = new ArrayList<>();
    private List<TempAttachment> mTempAttachmentList = new ArrayList<>();
    private List<Attachment> mAttachmentList = new ArrayList<>();
    /**
     * Uploaded stickers, keyed by the sticker id the caller passed to uploadSticker.
     */
    private Map<Long, TempSticker> mTempStickerMap = new HashMap<>();
    /**
     * Maps a cid to its source uri as given. The next two maps split it into cid to local path for
     * downloaded images and cid to uri for images still to fetch.
     */
    private Map<String, String> mInlineImageMap = new HashMap<>();
    private Map<String, String> mDownloadedInlineImageMap = new HashMap<>();
    private Map<String, String> mNotDownloadedInlineImageMap = new HashMap<>();

    private DownloadAttachmentEventListener mDownloadAttachmentEventListener;

    /**
     * Keys compare by attachment id, so another Attachment object with the same id finds the same
     * entry. Access is synchronized on the map because the background download thread and the main
     * thread both change it.
     */
    private final Map<Attachment, AttachmentDownloadStatus> mDownloadStatus = new HashMap<>();

    private TaskHandlerHelper mTaskHandlerHelper = new TaskHandlerHelper();

    /**
     * Set by addOriginalAttachmentList even when that method receives null.
     */
    private boolean mIsOriginalAttachmentAdded = false;

    public AttachmentManager(Context context) {
        mContext = context;
    }

    public void setOnAttachmentChangeListener(OnAttachmentChangeListener listener) {
        mOnAttachmentChangeListener = listener;
    }

    private void notifyOnAttachmentChanged(int count) {
        if (mOnAttachmentChangeListener != null)
            mOnAttachmentChangeListener.onAttachmentChanged(count);
    }

    public void setDownloadAttachmentEventListener(
            DownloadAttachmentEventListener downloadAttachmentEventListener) {
        mDownloadAttachmentEventListener = downloadAttachmentEventListener;
    }

    private void notifyOnDownloadProgressChanged(int index, int progress) {
        if (mDownloadAttachmentEventListener != null)
            mDownloadAttachmentEventListener.onDownloadProgressChanged(index, progress);
    }

    private void notifyDownloadFinished(int index) {
        if (mDownloadAttachmentEventListener != null)
            mDownloadAttachmentEventListener.onDownloadFinished(index);
    }

    /**
     * Finds the id's position in the combined list by linear scan. When nothing matches, the loop
     * ends with index equal to the size, so nothing is notified; with 3 items and an unknown id,
     * index becomes 3 and fails the bound check. A null id throws on unboxing.
     */
    public void notifyDownloadFinished(Long id) {
        int index = 0;
        for (IfBaseAttachment workAttachment : mAttachmentWorkList) {
            if (workAttachment.getId() == id)
                break;
            index++;
        }
        if (index >= 0 && index < mAttachmentWorkList.size())
            notifyDownloadFinished(index);
    }

    public int getCount() {
        return mAttachmentWorkList.size();
    }

    /**
     * Returns a live Guava filtered view, not a copy. Later changes to the combined list show
     * through it, and items are checked by file name each time it is iterated.
     */
    public Collection<IfBaseAttachment> getImageList() {
        return Collections2.filter(mAttachmentWorkList, new Predicate<IfBaseAttachment>() {
            @Override
            public boolean apply(@Nullable IfBaseAttachment ifBaseAttachment) {
                return AttachmentUtils.isImageByFileName(ifBaseAttachment.getName());
            }
        });
    }

    public IfBaseAttachment getItem(int position) {
        return mAttachmentWorkList.get(position);
    }

    public void swapContent(long messageId, List<Attachment> attachmentList) {
        mMessageId = messageId;
        setAttachmentList(attachmentList);
    }

    /**
     * Null input changes nothing. Entries with id 0 or below are dropped. For a negative message
     * id, the temp list is rebuilt from the local attachment folder and uploads restart for those
     * files, before the combined list is refreshed.
     */
    private void setAttachmentList(List<Attachment> attachmentList) {
        if (attachmentList != null) {
            Collection<Attachment> list = Collections2.filter(attachmentList, new Predicate<Attachment>() {
                @Override
                public boolean apply(@Nullable Attachment attachment) {
                    return attachment.getId() > 0;
                }
            });

            mAttachmentList.clear();
            mAttachmentList.addAll(list);

            if (mMessageId < 0) {
                setTempAttachmentList();
                uploadTempAttachment();
            }

            update();
        }
    }

    /**
     * Each file in the message's local folder becomes a placeholder with a fresh random temp id.
     * Nothing is added when the folder name lookup returns null. Clearing first also clears the
     * stored temp records.
     */
    private void setTempAttachmentList() {
        clearTempAttachment();
        String folderName = MessageUtils.queryMessageLocalAttachmentFolderName(mContext, mMessageId);
        if (folderName != null) {
            Collection<FileInfo> fileInfoList = AttachmentUtils.queryLocalAttachmentFileInfos(mContext, mMessageId, folderName);
            addAllForTempAttachment(Collections2.transform(fileInfoList, new Function<FileInfo, TempAttachment>() {
                @Override
                public TempAttachment apply(@Nullable FileInfo fileInfo) {
                    return TempAttachment.generateForPlaceHolder(UUID.randomUUID(), fileInfo);
                }
            }));
        }
    }

    public boolean isOriginalAttachmentAdded() {
        return mIsOriginalAttachmentAdded;
    }

    /**
     * Unlike setAttachmentList, this appends without dropping ids of 0 or below and leaves temp
     * attachments alone.
     */
    public void addOriginalAttachmentList(List<Attachment> attachmentList) {
        if (attachmentList != null) {
            mAttachmentList.addAll(attachmentList);
            update();
        }
        mIsOriginalAttachmentAdded = true;
    }

    private void addAllForTempAttachment(Collection<TempAttachment> attachmentCollection) {
        for (TempAttachment attachment : attachmentCollection)
            addTempAttachment(attachment);
    }

    /**
     * Changes both the in-memory list and the records kept through AttachmentUtils. The combined
     * list is rebuilt for each added item, so listeners get one change callback per file.
     */
    private void addTempAttachment(TempAttachment attachment) {
        mTempAttachmentList.add(attachment);
        AttachmentUtils.addTempAttachment(mContext, attachment);
        update();
    }

    /**
     * Replaces in place so the placeholder keeps its position; the caller has to run update()
     * itself.
     */
    private void setTempAttachment(int index, TempAttachment attachment) {
        mTempAttachmentList.set(index, attachment);
        AttachmentUtils.addTempAttachment(mContext, attachment);
    }

    private void removeTempAttachment(TempAttachment attachment) {
        mTempAttachmentList.remove(attachment);
        AttachmentUtils.removeTempAttachment(mContext, attachment);
    }

    private void clearTempAttachment() {
        mTempAttachmentList.clear();
        AttachmentUtils.clearTempAttachment(mContext);
    }

    /**
     * Matches by temp id, which links a placeholder to its upload result. If no placeholder has
     * that id, for example because removeItem dropped it during the upload, Guava's find throws
     * NoSuchElementException and the result is discarded.
     */
    private void updateTempAttachment(final TempAttachment updateAttachMent) {
        try {
            final UUID tempId = updateAttachMent.getTempId();

            TempAttachment destAttachment = Iterables.find(mTempAttachmentList, new Predicate<TempAttachment>() {
                @Override
                public boolean apply(TempAttachment tempAttachment) {
                    return tempAttachment.getTempId().equals(tempId);
                }
            });
            int index = mTempAttachmentList.indexOf(destAttachment);
            setTempAttachment(index, updateAttachMent);
            update();
        } catch (NoSuchElementException ignored) {
        }
    }

    private void addTempSticker(long stickerId, TempSticker tempSticker) {
        mTempStickerMap.put(stickerId, tempSticker);
    }

    /**
     * The index is a position in the combined list. With 2 server and 3 temp attachments, index 3
     * removes temp item 1 and deletes its local file, while index 1 removes server item 1. An
     * index at or past the combined size throws from the list.
     */
    public void removeItem(int index) {
        if (index >= mAttachmentList.size()) {
            TempAttachment removeItem = mTempAttachmentList.get(index - mAttachmentList.size());
            removeTempAttachment(removeItem);
            removeItem.deleteFile();
        } else
            mAttachmentList.remove(index);
        update();
    }

    /**
     * The handler is recorded in onPre and released in onPostFinally, so waitForAllTaskComplete
     * also waits for sticker uploads. A null result stores nothing.
     */
    public void uploadSticker(final Sticker sticker, final long stickerId) {
        if (sticker == null)
            return;

        CacheManager manager = StatusManager.getCacheManagerInstance();
        manager.requestToUploadSticker(sticker, new CacheManager.ToastRequestStatusHandler<TempSticker>(mContext) {
            @Override
            public void onPre() {
                super.onPre();
                WorkHandler handler = getWorkHandler();
                if (handler != null)
                    mTaskHandlerHelper.recordUnCompletedHandler(handler, null);
            }

            @Override
            public void onPostResult(TempSticker data) {
                super.onPostResult(data);
                if (data != null)
                    addTempSticker(stickerId, data);
            }

            @Override
            public void onPostFinally() {
                super.onPostFinally();
                WorkHandler handler = getWorkHandler();
                if (handler != null) {
                    mTaskHandlerHelper.notifyCompletedHandler(handler);
                }
            }
        });
    }

    /**
     * Builds the callbacks for one upload. It records the handler under the placeholder's temp id
     * so uploadTempAttachment will not start that upload twice. It then swaps in the uploaded
     * result and releases the handler at the end.
     */
    private CacheManager.ToastRequestStatusHandler<TempAttachment> getToastRequestStatusHandler(final TempAttachment tempAttachment) {
        return new CacheManager.ToastRequestStatusHandler<TempAttachment>(mContext) {
            TempAttachment mTempAttachment;

            @Override
            public void onPre() {
                super.onPre();
                mTempAttachment = tempAttachment;
                WorkHandler handler = getWorkHandler();
                if (handler != null)
                    mTaskHandlerHelper.recordUnCompletedHandler(handler, tempAttachment.getTempId());
            }

            @Override
            public void onPostResult(TempAttachment data) {
                super.onPostResult(data);
                if (data != null)
                    updateTempAttachment(data);
            }

            // Does not call super, so the base class's exception handling is skipped for
            // attachment uploads.
            @Override
            public void onPostException(Exception error) {
            }

            @Override
            public void onPostFinally() {
                super.onPostFinally();
                WorkHandler handler = getWorkHandler();
                if (handler != null) {
                    mTaskHandlerHelper.notifyCompletedHandler(handler);
                }
            }
        };
    }

    /**
     * Each file is shown as a placeholder before its upload starts, and the same temp id goes to
     * the upload so the result can replace that placeholder.
     */
    public void uploadAttachment(FileInfo[] fileInfos) {
        if (fileInfos == null || fileInfos.length <= 0) {
            return;
        }

        CacheManager manager = StatusManager.getCacheManagerInstance();

        for (FileInfo fileInfo : fileInfos) {
            UUID tempId = UUID.randomUUID();
            TempAttachment tempAttachment = TempAttachment.generateForPlaceHolder(tempId, fileInfo);
            addTempAttachment(tempAttachment);

            manager.requestToUploadAttachment(
                    tempId,
                    fileInfo,
                    getToastRequestStatusHandler(tempAttachment)
            );
        }
    }

    /**
     * Restarts uploads only for placeholders that have not finished successfully and have no
     * handler still recorded under their temp id.
     */
    public void uploadTempAttachment() {
        if (mTempAttachmentList == null || mTempAttachmentList.size() <= 0) {
            return;
        }

        CacheManager manager = StatusManager.getCacheManagerInstance();
        for (TempAttachment tempAttachment : mTempAttachmentList) {
            if (!tempAttachment.isUploadSuccess() &&
                    !mTaskHandlerHelper.isInUnCompletedHandler(tempAttachment.getTempId())) {
                manager.requestToUploadAttachment(
                        tempAttachment.getTempId(),
                        tempAttachment.getFileInfo(),
                        getToastRequestStatusHandler(tempAttachment)
                );
            }
        }
    }

    /**
     * Blocks the calling thread until the handlers recorded at the time of the call report
     * completion.
     */
    public void waitForAllTaskComplete() {
        mTaskHandlerHelper.waitAllComplete();
    }

    /**
     * The order matters: server attachments come before temp ones, and removeItem's index split
     * relies on it. The listener receives the combined count.
     */
    private void update() {
        mAttachmentWorkList.clear();
        mAttachmentWorkList.addAll(mAttachmentList);
        mAttachmentWorkList.addAll(mTempAttachmentList);
        notifyOnAttachmentChanged(mAttachmentWorkList.size());
    }

    /**
     * Returns the live internal list, so changes made by the caller affect this manager.
     */
    public List<Attachment> getAttachmentList() {
        return mAttachmentList;
    }

    public List<Long> getTempAttachmentIdList() {
        List<Long> idList = new ArrayList<>();
        for (TempAttachment tempAttachment : mTempAttachmentList)
            idList.add(tempAttachment.getId());
        return idList;
    }

    public List<TempAttachment> getTempAttachmentList() {
        return mTempAttachmentList;
    }

    public Map<Long, TempSticker> getTempStickerMap() {
        return mTempStickerMap;
    }

    public boolean isDownloading(Attachment attachment) {
        synchronized (mDownloadStatus) {
            return mDownloadStatus.containsKey(attachment);
        }
    }

    /**
     * Progress 0 is reported even for temp attachments, which are then not downloaded. The status
     * entry is stored before the task starts, so isDownloading is true at once and a cancel can
     * remove the entry before any network work.
     */
    public void triggerToDownload(final int index, final Runnable onPostCallback) {
        notifyOnDownloadProgressChanged(index, START_PROGRESS);
        final IfBaseAttachment attachmentWork = getItem(index);
        if (!(attachmentWork instanceof Attachment)) {
            return;
        }
        final Attachment attachment = (Attachment) attachmentWork;
        final AttachmentDownloadStatus status = new AttachmentDownloadStatus(index, attachmentWork);
        synchronized (mDownloadStatus) {
            mDownloadStatus.put(attachment, status);
        }
        new AsyncTask<Void, Integer, Boolean>() {

            private Disposable mDisposableDownloadProgress;
            int progress = 0;

            @Override
            protected Boolean doInBackground(Void... params) {
                // When the file is already present, no download is needed: the entry is removed
                // and the task reports success.
                String pathDownload = attachment.getPathDownload();
                File file = new File(pathDownload);
                if (!file.exists()) {
                    MailWorkEnvironment environment = StatusManager.getMailWorkEnvironmentInstance();

                    final AttachmentDownloadWork downloadWork =
                            new AttachmentDownloadWork<>(
                                    environment,
                                    attachment.getId(),
                                    pathDownload
                            );

                    mDisposableDownloadProgress = downloadWork.getObservableProgress()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // Bytes received over size, as a percentage clamped to 0..100;
                                    // 512 of 2048 bytes gives 25. Only changed values are
                                    // published. With size 0, a count of 0 gives NaN, which casts
                                    // to 0, and any larger count gives Infinity, which is clamped
                                    // to 100.
                                    int currentProgress = Math.max(0, Math.min(100, (int) (aLong * 1.0 / attachment.getSize() * 100.0)));
                                    if (progress != currentProgress) {
                                        progress = currentProgress;
                                        publishProgress(progress);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    SynoLog.e(TAG, "Encounter error in downloading.");
                                    throwable.printStackTrace();
                                }
                            });

                    // Runs synchronously on this background thread before the download work can be
                    // cancelled.
                    DesktopTimeoutCheckWork desktopTimeoutCheckWork = new DesktopTimeoutCheckWork<>(environment);
                    desktopTimeoutCheckWork.doWork();

                    // If a cancel removed the entry while the steps above ran, the download never
                    // starts and the task reports failure. Storing downloadWork under the lock
                    // lets a later cancel stop it.
                    synchronized (mDownloadStatus) {
                        if (!mDownloadStatus.containsKey(attachment)) {
                            return false;
                        }
                        status.downloadWork = downloadWork;
                    }

                    downloadWork.doWork();
                    synchronized (mDownloadStatus) {
                        // The two-argument remove drops the entry only if it still maps to this
                        // task's status, so a newer download of the same attachment started
                        // meanwhile stays tracked.
                        mDownloadStatus.remove(attachment, status);
                    }
                    return downloadWork.isSuccess();
                }
                synchronized (mDownloadStatus) {
                    mDownloadStatus.remove(attachment);
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                int progress = values[0];
                notifyOnDownloadProgressChanged(index, progress);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // The finish callback fires for success, failure and cancel alike, but
                // onPostCallback runs only on success. The progress subscription is disposed here,
                // after the last update.
                notifyDownloadFinished(index);

                if (isSuccess && onPostCallback != null)
                    onPostCallback.run();

                if (mDisposableDownloadProgress != null) {
                    mDisposableDownloadProgress.dispose();
                    mDisposableDownloadProgress = null;
                }
            }
        }.executeOnExecutor(CacheManager.ATTACHMENT_EXECUTOR);
    }

    /**
     * The item at index must be an Attachment, or the cast throws. Removing the entry makes a task
     * that has not yet reached its download return false; a task already downloading is cancelled
     * through its work.
     */
    public void triggerToCancel(int index) {
        Attachment attachment = (Attachment) getItem(index);
        AttachmentDownloadStatus status;
        synchronized (mDownloadStatus) {
            status = mDownloadStatus.get(attachment);
            mDownloadStatus.remove(attachment);
        }
        if (status != null && status.downloadWork != null) {
            status.downloadWork.cancel();
        }
        notifyDownloadFinished(index);
    }

    /**
     * Copies the entries under the lock, then cancels them outside it. Unlike triggerToCancel,
     * this sends no finish callbacks.
     */
    public void triggerToCancelAll() {
        Collection<AttachmentDownloadStatus> statusWorks = new ArrayList<>();
        synchronized (mDownloadStatus) {
            statusWorks.addAll(mDownloadStatus.values());
            mDownloadStatus.clear();
        }
        for (AttachmentDownloadStatus status : statusWorks) {
            if (status.downloadWork != null)
                status.downloadWork.cancel();
        }
    }

    public interface OnAttachmentChangeListener {
        /**
         * Called with the size of the combined list after each rebuild.
         */
        void onAttachmentChanged(int progress);
    }

    public interface DownloadAttachmentEventListener {
        void onDownloadProgressChanged(int index, int progress);

        void onDownloadFinished(int index);
    }

    private static class AttachmentDownloadStatus {

        AttachmentDownloadStatus(int index, IfBaseAttachment attachmentWork) {
            this.index = index;
            this.attachmentWork = attachmentWork;
        }

        int index;
        IfBaseAttachment attachmentWork;
        /**
         * Null until the background task reaches the download step; a cancel can stop the transfer
         * only once this is set.
         */
        AttachmentDownloadWork downloadWork;
    }

    /**
     * Lets a caller wait for outstanding uploads. Handlers are recorded while they run and removed
     * when they finish, and a latch counts down once per completion.
     */
    private static class TaskHandlerHelper {

        private Map<WorkHandler, UUID> mHandlerMap;
        private CountDownLatch mLatch;

        public TaskHandlerHelper() {
            mHandlerMap = new HashMap<>();
        }

        /**
         * The latch is sized from the handlers recorded at the first call, and each later
         * notifyCompletedHandler counts it down. For example, 2 pending uploads give a count of 2,
         * released after both finish. With none recorded the count is 0 and await returns at once.
         * An interrupt ends the wait early.
         */
        public void waitAllComplete() {
            synchronized (this) {
                if (mLatch == null) {
                    mLatch = new CountDownLatch(mHandlerMap.size());
                }
            }
            try {
                mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mLatch = null;
        }

        public boolean isInUnCompletedHandler(UUID id) {
            return mHandlerMap.containsValue(id);
        }

        /**
         * A handler that is already complete is not recorded, so the latch never waits for it. The
         * id is null for stickers.
         */
        public void recordUnCompletedHandler(WorkHandler handler, UUID id) {
            synchronized (this) {
                if (handler.isComplete()) {
                    return;
                }
                mHandlerMap.put(handler, id);
            }
        }

        public void notifyCompletedHandler(WorkHandler handler) {
            synchronized (this) {
                mHandlerMap.remove(handler);
                if (mLatch != null) {
                    mLatch.countDown();
                }
            }
        }

    }

    private static final String TAG = "AttachmentManager";

    /**
     * Replaces all three inline image maps, dropping earlier results, then starts fetching the
     * images not yet on disk. A null map just clears everything.
     */
    public void setInlineImageMap(Map<String, String> paths, OnInlineImageDownloadedListener listener) {
        mInlineImageMap.clear();
        mDownloadedInlineImageMap.clear();
        mNotDownloadedInlineImageMap.clear();

        if (paths != null)
            mInlineImageMap.putAll(paths);
        triggerToDownloadInlineImage(listener);
    }

    /**
     * Files are located by message id and cid. The first pass records files already on disk; the
     * second requests the rest, creating the target folder first.
     */
    private void triggerToDownloadInlineImage(final OnInlineImageDownloadedListener onInlineImageDownloadedListener) {
        for (String cid : mInlineImageMap.keySet()) {
            String uri = mInlineImageMap.get(cid);
            File file = InlineImageUtils.getInlineImageFile(mContext, mMessageId, cid);
            if (file.exists())
                mDownloadedInlineImageMap.put(cid, file.getAbsolutePath());
            else
                mNotDownloadedInlineImageMap.put(cid, uri);
        }

        for (final String cid : mNotDownloadedInlineImageMap.keySet()) {
            String uri = mNotDownloadedInlineImageMap.get(cid);
            final File targetFile = InlineImageUtils.getInlineImageFile(mContext, mMessageId, cid);
            targetFile.getParentFile().mkdirs();
            // Skips a file that appeared on disk between the two passes.
            if (targetFile.exists()) {
                continue;
            }

            CacheManager.RequestStatusHandler handler = new CacheManager.RequestStatusHandler() {
                @Override
                public void onPostFinally() {
                    // The path is recorded when the request finishes with the file present, and
                    // from then on isAllInlineImageDownloaded counts it.
                    if (!targetFile.exists())
                        return;
                    mDownloadedInlineImageMap.put(cid, targetFile.getAbsolutePath());
                    if (onInlineImageDownloadedListener != null)
                        onInlineImageDownloadedListener.onInlineImageDownloaded(cid, targetFile.getAbsolutePath());
                }
            };
            // When this request finishes, the handler above fills mDownloadedInlineImageMap and
            // passes the cid and absolute path to the listener.
            StatusManager.getCacheManagerInstance().downloadInlineImage(uri, targetFile, handler);
        }
    }

    public Map<String, String> getDownloadedInlineImageMap() {
        return mDownloadedInlineImageMap;
    }

    /**
     * Compares counts only: true once every cid has a local path, and also when no inline images
     * were given.
     */
    public boolean isAllInlineImageDownloaded() {
        return mDownloadedInlineImageMap.size() == mInlineImageMap.size();
    }

    public interface OnInlineImageDownloadedListener {
        void onInlineImageDownloaded(String cid, String path);
    }

}
