/*
 * Routes mail data work through one object: it loads thread lists, applies and undoes sync
 * actions, saves and sends drafts, and tracks the attachment cache directory. The constructor
 * builds the helper managers, and init() must then be called to sync the cache size and hook
 * foreground and background changes. applySyncAction updates the UI cache first, then requests the
 * remote work and local database changes, and finally publishes the action on the sync-action
 * subject. Draft save and send requests go through DraftWorkHandler, which turns each result into
 * a cache event, reports failures and then calls back the caller.
 */
package com.zalvono.dsmail.model.runtime;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.material.snackbar.Snackbar;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.ComposerActivity;
import com.zalvono.dsmail.fragments.ComposerFragment;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.attachment.data.ExternalInlineImage;
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment;
import com.zalvono.dsmail.model.attachment.data.InternalInlineImage;
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment;
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper;
import com.zalvono.dsmail.model.calendar.notify.CalendarNotificationManager;
import com.zalvono.dsmail.model.data.CompositionInfo;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.DraftDeletedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.LocalDraftAddedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MailboxChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadDeletedEvent;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.sync.CancelScheduleSendAction;
import com.zalvono.dsmail.model.sync.DraftDiscardAction;
import com.zalvono.dsmail.model.sync.IfThreadIdListAction;
import com.zalvono.dsmail.model.sync.MessageSetReadAction;
import com.zalvono.dsmail.model.sync.MessageSetStarAction;
import com.zalvono.dsmail.model.sync.SyncAction;
import com.zalvono.dsmail.model.work.draft.LocalDraftProxyWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.providers.common.MailPlusDbUtils;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.OpenNextHelper;
import com.zalvono.dsmail.util.file.FileUtilities;
import com.zalvono.dsmail.util.request.DraftRequestHelper;
import com.zalvono.dsmail.util.request.InitializeRequestHelper;
import com.zalvono.dsmail.util.request.MailboxRequestHelper;
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper;
import com.zalvono.dsmail.util.request.SyncActionRequestHelper;
import com.zalvono.dsmail.util.time.DateUtilities;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.passcode.PassCodeObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class CacheManager {

    /**
     * Gets the outcome of a draft save or send after DraftWorkHandler has already posted its cache
     * event; isAlwaysShowMsgOnBackground is read only when the result carries an exception, and is
     * passed on to showDraftRequestFail.
     */
    public interface DraftWorkHandlerCallback {
        boolean isAlwaysShowMsgOnBackground();
        void onCompleteRequest(boolean isSuccess, LocalDraftProxyWork.Result result);
    }

    private static final String LOG_TAG = CacheManager.class.getSimpleName();
    private Context mContext;
    private NewMailManager mNewMailManager;
    private CalendarNotificationManager mCalendarNotificationManager;
    private BackgroundSyncManager mBackgroundSyncManager;
    private DataSetManager mDataSetManager;
    private CacheDirHelper mCacheDirHelper;
    private Disposable mGdprDisposable;

    /**
     * PublishSubject does not replay, so subscribers see only actions emitted after they
     * subscribe. applySyncAction and updateUIAndDb feed it; applyUndoSyncAction does not.
     */
    private Subject<SyncAction> mSubjectSyncAction = PublishSubject.create();

    /**
     * Static, so every instance shares the same pool of two threads; at most two submitted tasks
     * run at once and the rest wait in its queue.
     */
    public static final ExecutorService ATTACHMENT_EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Every helper gets the same context. The data set manager is stored before OpenNextHelper is
     * given it, so both share one instance.
     */
    public CacheManager(Context context, DataSetManager dataSetManager) {
        mContext = context;
        mDataSetManager = dataSetManager;
        mNewMailManager = new NewMailManager(context);
        mCalendarNotificationManager = new CalendarNotificationManager(context);
        mBackgroundSyncManager = new BackgroundSyncManager(context);
        mCacheDirHelper = new CacheDirHelper(mContext);

        //open next, pass datasetmanager
        OpenNextHelper.CacheManager.init(mDataSetManager);
    }

    /**
     * Cache size is synced once here, before the passcode callback is registered, so later size
     * changes start from a synced value.
     */
    public void init() {
        mCacheDirHelper.syncSize();

        PassCodeObserver.registerAppCallback(new PassCodeObserver.AppCallback() {
            @Override
            public void onForeground() {
                // Only an agreed AgreementInfo passes the filter, so tryToKeepLogin runs only
                // after GDPR agreement. An error is logged and ends that subscription until the
                // next onForeground.
                mGdprDisposable = GDPRHelper.getAgreementInfoOnGdprAgreed(mContext)
                        .filter(AgreementInfo::isAgreed)
                        .subscribe(agreementInfo -> tryToKeepLogin(), e -> LogUtil.e(LOG_TAG, "getAgreementInfoOnGdprAgreed error: ", e));
            }
            @Override
            public void onBackground() {
                // The null check covers onBackground arriving before any onForeground has created
                // a subscription.
                if (mGdprDisposable != null && !mGdprDisposable.isDisposed()) {
                    mGdprDisposable.dispose();
                }
            }
        });
    }

    private MailWorkEnvironment getMailWorkEnvironment() {
        return StatusManager.getMailWorkEnvironmentInstance();
    }

    private AccountManager getAccountManager() {
        return StatusManager.getAccountManagerInstance();
    }

    public NewMailManager getNewMailManager() {
        return mNewMailManager;
    }

    public CalendarNotificationManager getCalendarNotificationManager() {
        return mCalendarNotificationManager;
    }

    /**
     * Does nothing when not logged in; otherwise it asks for a desktop timeout check.
     */
    public void tryToKeepLogin() {
        if (getMailWorkEnvironment().isLogin()) {
            InitializeRequestHelper.requestDesktopTimeoutCheck();
        }
    }

    /**
     * Starts background sync before the initialization requests and initializes the account
     * manager last; isStartupWork is passed through unchanged.
     */
    public void setupInitializationWork(Boolean isStartupWork) {
        mBackgroundSyncManager.requestToStartSync();
        InitializeRequestHelper.requestToDoInitializationWork(isStartupWork);
        getAccountManager().init();
    }

    /**
     * Reverses setupInitializationWork: it stops sync and drops queued actions, clears account
     * state for logout, then cancels scheduled calendar alarms.
     */
    public void finishDeinitializationWork() {
        mBackgroundSyncManager.requestToStopSyncAndClearAllAction();
        getAccountManager().clearWhenLogout();
        CalendarAlarmHelper.cancelScheduleAlarms();
    }

    public boolean isWithUnSyncActions() {
        return mBackgroundSyncManager.isWithUnSyncActions();
    }

    /**
     * Logs out of the database first, then empties the in-memory data sets, then deletes the
     * stored sync-action and slide-menu config files.
     */
    public void clearAllData() {
        MailPlusDbUtils.logout(mContext);
        clearAllDataInCache();
        clearAllDataFiles();
    }

    private void clearAllDataInCache() {
        mDataSetManager.clearAllData();
    }

    private void clearAllDataFiles() {
        FileUtilities.removeFile(Common.getSyncAction(mContext));
        FileUtilities.removeFile(Common.getSlideMenuConfig(mContext));
    }

    public DataSetController getDataSetController(DataSourceInfo dataSourceInfo) {
        return mDataSetManager.getDataSetController(dataSourceInfo);
    }

    public void updateThreadListToUiCacheAndDb(List<MessageThread> threadList) {
        mDataSetManager.updateThreadListToUiCacheAndDb(threadList);
    }

    public Observable<SyncAction> getObservableSyncAction() {
        return mSubjectSyncAction;
    }

    /**
     * Publishes to subscribers of getObservableSyncAction; callers run it after the local changes
     * have been triggered.
     */
    private void notifyOnAction(SyncAction syncAction) {
        mSubjectSyncAction.onNext(syncAction);
    }

    /**
     * Touches only the UI cache held by DataSetManager; database changes come from the action's
     * triggerLocalSync.
     */
    private void notifyDataChanged(BaseDataChangedEvent event) {
        mDataSetManager.handleDataChangeEventForUiCache(event);
    }

    public Observable<Long> getObservableCacheSizeChanged() {
        return mCacheDirHelper.getObservableCacheSizeChanged();
    }

    public void requestToLoadThreadListFirstTime(DataSourceInfo dataSourceInfo, WorkStatusHandler workStatusHandler) {
        requestToLoadThreadListFirstTime(dataSourceInfo, workStatusHandler, false);
    }

    /**
     * Pairs the data source with its controller in a DataSetInfo for the request helper. The
     * two-argument overload passes isForceReload as false.
     */
    public void requestToLoadThreadListFirstTime(DataSourceInfo dataSourceInfo, WorkStatusHandler workStatusHandler, boolean isForceReload) {
        DataSetController dataSetController = getDataSetController(dataSourceInfo);
        DataSetInfo dataSetInfo = new DataSetInfo(dataSourceInfo, dataSetController);
        MessageThreadRequestHelper.requestToLoadThreadListFirstTime(dataSetInfo, workStatusHandler, isForceReload);
    }

    /**
     * The offset and limit go to the request helper unchanged, so paging is up to the caller.
     */
    public void loadThreadListByOffsetLimit(DataSourceInfo dataSourceInfo, int offset, int limit) {
        DataSetController dataSetController = getDataSetController(dataSourceInfo);
        DataSetInfo dataSetInfo = new DataSetInfo(dataSourceInfo, dataSetController);
        MessageThreadRequestHelper.requestToLoadThreadList(dataSetInfo, offset, limit);
    }

    /**
     * The remote work is requested first. Read and star actions also set their flags at once on
     * the normal data set controller; every action type then runs its own triggerLocalSync.
     */
    private void doSyncAction(SyncAction syncAction, WorkStatusHandler workStatusHandler) {
        SyncActionRequestHelper.requestSyncActionWork(syncAction, true, workStatusHandler);

        DataSetController dataSetController = mDataSetManager.getDataSetForNormal();
        if (syncAction instanceof MessageSetReadAction) {
            MessageSetReadAction action = (MessageSetReadAction)syncAction;
            dataSetController.setLocalRead(action.getIdList(), action.getRead());

        } else if (syncAction instanceof MessageSetStarAction) {
            MessageSetStarAction action = (MessageSetStarAction)syncAction;
            dataSetController.setLocalStar(action.getIdList(), action.getStar());
        }
        syncAction.triggerLocalSync(mContext);
    }

    /**
     * Requests the remote undo and then undoes the local changes. No UI cache event is sent here;
     * applyUndoSyncAction does that first.
     */
    private void undoSyncAction(SyncAction syncAction) {
        SyncActionRequestHelper.requestUndoSyncActionWork(syncAction);
        syncAction.triggerLocalUndo(mContext);
    }

    /**
     * scheduleTime is in seconds and is turned into milliseconds for display, so 90 becomes 90000
     * ms. The snackbar's undo action fetches the draft to learn its thread before cancelling.
     */
    private void showScheduleSendCompleteSnackbar(long scheduleTime, final CompositionInfo originalComposingInfo) {
        final long originalMessageId = originalComposingInfo.getMessageId();

        String snackbarMsg = mContext.getString(R.string.send_schedule_for, DateUtilities.getScheduleSendDateTimeString(mContext, new Date(TimeUnit.SECONDS.toMillis(scheduleTime))));
        AppStateManager.getInstance().setAsAction(R.string.action_undo, snackbarMsg, v -> {
            MessageThreadRequestHelper.requestToFetchDraft(originalMessageId,
                    new GlobalLoadingRequestStatusHandler<List<Message>>(false) {
                        @Override
                        public void onPostResult(List<Message> result) {
                            // A null or empty fetch result gives thread id 0, the same value used
                            // when the fetch throws, so cancelScheduleSend runs in every case.
                            long originThreadId = (result == null || result.isEmpty()) ? 0 : result.get(0).getThreadId();
                            cancelScheduleSend(originThreadId, originalComposingInfo);
                        }

                        @Override
                        public void onPostException(Exception e) {
                            super.onPostException(e);
                            cancelScheduleSend(0, originalComposingInfo);
                        }
                    }
            );
        });
    }

    /**
     * Local state changes only after the server accepts the cancel. Then the Drafts mailbox is
     * marked changed and the composer reopens with the UndoSchedule entry.
     */
    private void cancelScheduleSend(long originThreadId, CompositionInfo originalInfo) {
        SyncAction cancelScheduleSendAction = CancelScheduleSendAction.generateInstance(originalInfo.getMessageId(), originThreadId);
        SyncActionRequestHelper.requestSyncActionWork(cancelScheduleSendAction, false, new GlobalLoadingRequestStatusHandler<Unit>() {
            @Override
            public void onPostResult(Unit result) {
                updateUIAndDb(cancelScheduleSendAction);
                notifyDataChanged(new MailboxChangedEvent(MailboxInfo.DRAFTS_ID));

                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity, and mContext is not known to be one.
                Intent intent = ComposerActivity.generateIntent(mContext, originalInfo, ComposerFragment.Entry.UndoSchedule).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Same as the two-argument form with no status handler.
     */
    public void applySyncAction(SyncAction syncAction) {
        applySyncAction(syncAction, null);
    }

    /**
     * The UI cache is changed before the remote request is made, so the screen reflects the action
     * at once. Subscribers are notified last, after doSyncAction has triggered the local sync.
     */
    public void applySyncAction(SyncAction syncAction, WorkStatusHandler workStatusHandler) {
        notifyDataChanged(syncAction.getDataChangedEvent());

        doSyncAction(syncAction, workStatusHandler);

        notifyOnAction(syncAction);
    }


    /**
     * Unlike applySyncAction, nothing local changes until the server returns a result.
     * postCompleted runs from onPostResult after updateUIAndDb; this override does not call it on
     * exception.
     */
    public void applySyncActionWithWait(SyncAction syncAction, Activity activity, Runnable postCompleted) {
        SyncActionRequestHelper.requestSyncActionWork(syncAction, false, new WaitingRequestStatusHandler(activity) {
            @Override
            public void onPostResult(Object result) {
                updateUIAndDb(syncAction);
                postCompleted.run();
            }
        });
    }

    /**
     * Runs the local half of applySyncAction: the UI cache event, the local sync and the subject
     * notification. It skips the read and star flags that doSyncAction sets on the controller.
     */
    private void updateUIAndDb(SyncAction result) {
        notifyDataChanged(result.getDataChangedEvent());

        result.triggerLocalSync(mContext);

        notifyOnAction(result);
    }

    /**
     * The undo event may be null, and then no cache event is sent. Restored threads are shown only
     * when the action asks for a UI update, exposes thread ids and has at least one.
     */
    public void applyUndoSyncAction(SyncAction syncAction) {
        BaseDataChangedEvent undoDataChangedEvent = syncAction.getUndoDataChangedEvent();
        if (undoDataChangedEvent != null)
            notifyDataChanged(undoDataChangedEvent);

        if (syncAction.needUiUpdateForUndo()) {
            if (syncAction instanceof IfThreadIdListAction) {
                List<Long> threadIdList = ((IfThreadIdListAction) syncAction).getThreadIdList();

                if (threadIdList.size() > 0)
                    OpenNextHelper.CacheManager.postShowUndoThreadEvent(threadIdList); //show the threads restored by the undo
            }
        }

        undoSyncAction(syncAction);
    }

    /**
     * Discarding a draft takes the same immediate path as other sync actions: UI cache, then
     * remote and local work, then the subject.
     */
    public void requestToDiscardDraft(MessageBase composingMessage) {
        applySyncAction(DraftDiscardAction.generateInstance(composingMessage));
    }

    /**
     * noNeedSnackBar true picks SEND, false picks SAVE. DraftWorkHandler uses that type only for
     * the failure message, and mayInsertLocalDraft is always true here.
     */
    public void requestToSaveDraft(ComposingMessage composingMessage, DraftWorkHandlerCallback workHandlerCallback, boolean noNeedSnackBar) {
        DraftRequestHelper.DraftRequestType type = noNeedSnackBar ? DraftRequestHelper.DraftRequestType.SEND : DraftRequestHelper.DraftRequestType.SAVE;
        DraftRequestHelper.requestToSaveDraft(composingMessage, new DraftWorkHandler(type, true, workHandlerCallback) {
            @Override
            public void onPostResult(LocalDraftProxyWork.Result result) {
                // The base handler posts the draft thread event and calls the callback before the
                // mailbox refetch and the Drafts event.
                super.onPostResult(result);
                MailboxRequestHelper.requestToFetchMailbox();

                notifyDataChanged(new MailboxChangedEvent(MailboxInfo.DRAFTS_ID));
            }
        });
    }

    /**
     * Any scheduleSendTime other than NO_SCHEDULE_TIME makes this a SCHEDULE_SEND.
     * mayInsertLocalDraft is true only when no local draft id is given.
     */
    public void requestToSendDraft(final ComposingMessage composingMessage, Long draftLocalId, boolean needToUploadAttachment, int scheduleSendTime, DraftWorkHandlerCallback workHandlerCallback, Snackbar snackBar) {
        DraftRequestHelper.DraftRequestType type = scheduleSendTime != ApiDraft.NO_SCHEDULE_TIME ? DraftRequestHelper.DraftRequestType.SCHEDULE_SEND : DraftRequestHelper.DraftRequestType.SEND;
        DraftWorkHandler workHandler = new DraftWorkHandler(type, draftLocalId == null, workHandlerCallback) {

            // Set in onPre and dismissed in onPostFinally, so the snackbar shown for this request
            // is the one removed.
            private Snackbar snackbar;

            @Override
            public void onPre() {
                // A scheduled send always gets a new schedule snackbar, even if one was passed in.
                // Otherwise a passed-in snackbar is reused, or a new sending one is shown.
                if (scheduleSendTime != ApiDraft.NO_SCHEDULE_TIME) {
                    snackbar = AppStateManager.getInstance().setAsScheduleSending();
                } else {
                    if (snackBar != null) {
                        AppStateManager.getInstance().updateSnackBarAsSending(snackBar);
                        snackbar = snackBar;
                    } else {
                        snackbar = AppStateManager.getInstance().setAsSending();
                    }
                }
            }

            @Override
            public void onPostResult(LocalDraftProxyWork.Result result) {
                // delete origin message UI cache
                if (composingMessage.isOpenFromDraft()) {
                    Message originalMessage = composingMessage.getOriginalMessage();
                    notifyDataChanged(new DraftDeletedEvent(originalMessage));
                }

                // The DraftDeletedEvent is posted before the base handler runs, so the original
                // draft leaves the UI cache before the new draft event and the callback.
                super.onPostResult(result);

                // Recipients are recorded as sent contacts only when there was no exception, and
                // only while a user component exists.
                if (!result.isWithException()) {
                    UserComponent userComponent = App.getInstance().getUserComponent();
                    if (userComponent != null) {
                        userComponent.contactManager().addSentMail(composingMessage.getRecipientAddressList());
                    }

                    if (scheduleSendTime != ApiDraft.NO_SCHEDULE_TIME) {
                        // The undo info points at the remote draft. If the message is copied to
                        // mailboxes, the first id in that list becomes its current mailbox.
                        CompositionInfo originalComposingInfo = CompositionInfo.generateInstanceForDraft(result.getRemoteDraftMessageId());
                        List<Integer> copyToMailboxList = composingMessage.getCopyToMailboxIdList();
                        if (!copyToMailboxList.isEmpty()) {
                            originalComposingInfo.setCurrentMailboxId(copyToMailboxList.get(0));
                        }
                        showScheduleSendCompleteSnackbar(scheduleSendTime, originalComposingInfo);
                    }
                }

                // The mailbox refetch and events run even when the result carries an exception.
                // Sent or Schedule is marked changed depending on the send type, and Drafts is
                // marked changed in both cases.
                MailboxRequestHelper.requestToFetchMailbox();

                if (scheduleSendTime == ApiDraft.NO_SCHEDULE_TIME)
                    notifyDataChanged(new MailboxChangedEvent(MailboxInfo.SENT_ID));
                else
                    notifyDataChanged(new MailboxChangedEvent(MailboxInfo.SCHEDULE_ID));
                notifyDataChanged(new MailboxChangedEvent(MailboxInfo.DRAFTS_ID));
            }

            @Override
            public void onPostFinally() {
                // Runs after either result or exception, so the snackbar chosen in onPre is
                // dismissed either way.
                AppStateManager.getInstance().dismissSnackBar(snackbar);
            }
        };

        DraftRequestHelper.requestToSendDraft(composingMessage, draftLocalId, needToUploadAttachment, scheduleSendTime, workHandler);
    }

    /**
     * Sends an existing draft by id to the given mailboxes. On success that draft's message and
     * thread are refreshed and Sent and Drafts are marked changed. Failures are reported as SEND
     * with both flags false.
     */
    public void requestToSendDraft(long shortCutDraftId, List<Integer> shortcutSendToMailboxIdlist) {
        DraftRequestHelper.requestToSendDraft(shortCutDraftId, shortcutSendToMailboxIdlist, new SimpleWorkStatusHandler<Long>(){
            private Snackbar snackbar;

            @Override
            public void onPre() {
                snackbar = AppStateManager.getInstance().setAsSending();
            }

            @Override
            public void onPostResult(Long result) {
                MessageThreadRequestHelper.requestToRefreshMessageAndRelatedThread(List.of(shortCutDraftId));
                MailboxRequestHelper.requestToFetchMailbox();

                notifyDataChanged(new MailboxChangedEvent(MailboxInfo.SENT_ID));
                notifyDataChanged(new MailboxChangedEvent(MailboxInfo.DRAFTS_ID));
            }

            @Override
            public void onPostException(Exception e) {
                DraftRequestHelper.showDraftRequestFail(e, DraftRequestHelper.DraftRequestType.SEND, false, false);
            }

            @Override
            public void onPostFinally() {
                AppStateManager.getInstance().dismissSnackBar(snackbar);
            }
        });
    }

    public BackgroundSyncManager getBackgroundSyncManager() {
        return mBackgroundSyncManager;
    }

    /**
     * Turns each draft result into exactly one cache event, reports any exception, and then always
     * calls the callback. The callback is used without a null check, so callers must pass one.
     */
    private class DraftWorkHandler extends SimpleWorkStatusHandler<LocalDraftProxyWork.Result> {
        DraftRequestHelper.DraftRequestType draftRequestType;
        boolean mayInsertLocalDraft;
        DraftWorkHandlerCallback callback;

        DraftWorkHandler(DraftRequestHelper.DraftRequestType draftRequestType, boolean mayInsertLocalDraft, DraftWorkHandlerCallback workHandlerCallback){
            this.draftRequestType = draftRequestType;
            this.mayInsertLocalDraft = mayInsertLocalDraft;
            this.callback = workHandlerCallback;
        }

        @Override
        public void onPostResult(LocalDraftProxyWork.Result result) {
            CacheDataSetActionEvent dataChangedEvent;

            if(result.isLocalDraftExist()) {
                // With a local draft present, a newly created one is added (LocalDraftAddedEvent)
                // and an existing one is updated (ThreadChangedEvent).
                dataChangedEvent = result.isLocalDraftCreated() ? new LocalDraftAddedEvent(result.getLocalDraftThread()) : new ThreadChangedEvent(result.getLocalDraftThread());
            } else { //delete draft
                // With no local draft left, its thread is removed from the cache. The remote draft
                // and the message it refers to are refreshed together in one request.
                dataChangedEvent = new ThreadDeletedEvent(result.getLocalDraftThreadId());

                long remoteDraftId = result.getRemoteDraftMessageId();
                long referToId = result.getReferToId();
                ArrayList<Long> messageIdList = new ArrayList<>();
                messageIdList.add(remoteDraftId);
                messageIdList.add(referToId);
                MessageThreadRequestHelper.requestToRefreshMessageAndRelatedThread(messageIdList);
            }

            notifyDataChanged(dataChangedEvent);

            // Success means only that the result has no exception. This flag decides both the
            // failure message and the value passed to onCompleteRequest.
            boolean success = result.getException() == null;
            if(!success) {
                boolean isAlwaysShowMsgOnBackground = callback.isAlwaysShowMsgOnBackground();
                DraftRequestHelper.showDraftRequestFail(result.getException(), draftRequestType, mayInsertLocalDraft, isAlwaysShowMsgOnBackground);
            }

            callback.onCompleteRequest(success, result);
        }
    }

    /**
     * The file goes to the public Downloads directory under the image's name with extension, and
     * the notification stays visible after completion. It returns silently when there is no
     * context or the URL is not http or https.
     */
    public void downloadImageAndSaveToGallery(final ExternalInlineImage externalInlineImage) {
        if (mContext == null)
            return;

        final DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        String urlString = externalInlineImage.getUrl();
        String filenameWithExtension = externalInlineImage.getNameWithExtension();

        Uri uri = Uri.parse(urlString);
        String urlScheme = uri.getScheme();
        // equals is case-sensitive and getScheme returns the scheme as written, so only exactly
        // "http" or "https" passes; "data" or "file" URLs return here.
        if (urlScheme == null || !(urlScheme.equals("http") || urlScheme.equals("https"))) {
            // only http(s) urls are handed to the download manager
            return;
        }

        DownloadManager.Request downloadRequest = new DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenameWithExtension)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue only queues the request; the system runs the download on its own, and the
        // returned id is not kept.
        dm.enqueue(downloadRequest);
    }

    /**
     * The source path of an internal inline image depends on both the activity and the message id;
     * the file keeps the attachment's name.
     */
    public void copyInlineImageToDownloadFolder(InternalInlineImage attachment, long messageId, Activity activityContext){
        FileUtilities.copyFileToDownloadFolder(attachment.getName(), attachment.getPathDownload(activityContext, messageId), activityContext, NotificationType.MAIL);
    }

    /**
     * Copies from the attachment's own download path, with no message id needed, and posts under
     * the MAIL notification type.
     */
    public void copyAttachmentToDownloadFolder(IfBaseAttachment attachment, Activity activityContext){
        FileUtilities.copyFileToDownloadFolder(attachment.getName(), attachment.getPathDownload(), activityContext, NotificationType.MAIL);
    }

    public void touchMessageFolder(long messageId){
        mCacheDirHelper.touchMessageDir(messageId);
    }

    public void touchCalendarAttachmentFolder(CalendarEventAttachment attachment){
        mCacheDirHelper.touchCalendarAttachmentDir(attachment);
    }

    /**
     * Adjusts the size counter kept by CacheDirHelper, which init resyncs through syncSize.
     * Callers should pair each increase with a decrease when the files go away.
     */
    public void increaseSize(long size){
        mCacheDirHelper.increaseSize(size);
    }

    public void decreaseSize(long size){
        mCacheDirHelper.decreaseSize(size);
    }

    public long getSize() {
        return mCacheDirHelper.getSize();
    }

    /**
     * Delegates to CacheDirHelper; getSize and the size observable come from the same helper.
     */
    public void clearCache() {
        mCacheDirHelper.clearCache();
    }
}
