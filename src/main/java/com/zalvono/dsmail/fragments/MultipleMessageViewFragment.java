/*
 * Shows one mail thread as a scrollable list of messages, with a quick-reply composer, a toolbar
 * of thread actions and an AI summary item. The thread is loaded in onCreate through the data set
 * manager into mLiveDataThread; joined with mLiveDataWithView it yields a DataViewStatus, whose
 * observer binds the thread to the injected adapter and then loads the default-open messages on
 * background AsyncTasks. Quick-compose state moves through several Rx subjects: the message to
 * reply to, sticker and web-view busy flags, and a template-prepared flag, so that saving a draft
 * waits until the reply template is ready. Leaving is deferred until the page is showing, through
 * LeaveObserver, and is reported to the host through Callbacks and the two completables at the
 * end. Event-bus subscribers keep the read state, toolbar menu and AI summary in step with changes
 * made elsewhere.
 */
package com.zalvono.dsmail.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.util.Rfc822Token;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.adapters.multiplemessage.AISummaryActionListener;
import com.zalvono.dsmail.adapters.multiplemessage.AISummaryStopClickListener;
import com.zalvono.dsmail.adapters.multiplemessage.MultipleMessageViewAdapter;
import com.zalvono.dsmail.adapters.multiplemessage.SummaryAction;
import com.zalvono.dsmail.adapters.multiplemessage.SummaryType;
import com.zalvono.dsmail.databinding.FragmentMultipleMessagePageBinding;
import com.zalvono.dsmail.databinding.FragmentMultipleMessagePageContentBinding;
import com.zalvono.dsmail.databinding.StickerPickerBinding;
import com.zalvono.dsmail.ext.LiveDataExt;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.ai.AISummaryHelper;
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment;
import com.zalvono.dsmail.model.attachment.data.IfInlineImage;
import com.zalvono.dsmail.model.attachment.data.Sticker;
import com.zalvono.dsmail.model.composer.AttachmentUploadHelper;
import com.zalvono.dsmail.model.composer.QuickComposeHelper;
import com.zalvono.dsmail.model.composer.QuickToFullAction;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.data.CompositionInfo;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.datachanged.PersonalizeToolbarChangeEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MessageReadChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadChangedEvent;
import com.zalvono.dsmail.model.editor.JsoupController;
import com.zalvono.dsmail.model.editor.TextDateParser;
import com.zalvono.dsmail.model.editor.WebViewController;
import com.zalvono.dsmail.model.firebase.FireBaseEvent;
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil;
import com.zalvono.dsmail.model.loader.LoaderCommon;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler;
import com.zalvono.dsmail.model.sync.DraftDiscardAction;
import com.zalvono.dsmail.model.sync.MessageDeleteAction;
import com.zalvono.dsmail.model.sync.MessageSetStarAction;
import com.zalvono.dsmail.model.sync.SyncAction;
import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.providers.message.MessageUtils;
import com.zalvono.dsmail.repository.AIRepository;
import com.zalvono.dsmail.util.OpenNextHelper;
import com.zalvono.dsmail.util.PersonalizeToolbarHelper;
import com.zalvono.dsmail.util.ToolbarUtil;
import com.zalvono.dsmail.util.WidgetUtil;
import com.zalvono.dsmail.util.alert.AlertUtil;
import com.zalvono.dsmail.util.alert.DraftAlertUtil;
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper;
import com.zalvono.dsmail.widget.composer.QuickComposeLayout;
import com.zalvono.dsmail.widget.mailinfo.MailTitleLayout;
import com.zalvono.dsmail.widget.messageview.SingleMessageController;
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration;
import com.zalvono.dsmail.widget.recyclerview.ExtraSpaceLinearLayoutManager;
import com.zalvono.dsmail.widget.sticker.StickerHelper;
import com.zalvono.sylib.util.ValueWrapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultipleMessageViewFragment extends BaseProgressFragment implements IfMailFragment,
    PickScheduleFragment.Callback, AISummaryActionListener, AISummaryStopClickListener {
  /**
   * Delay in milliseconds before bindRootViewToStickerHelper runs, posted on mHandler from
   * onActivityCreated.
   */
  private static final long DELAY_UPDATE_STICKER = 100L;

  /**
   * Bundle keys written by newInstance and read back in onCreate; the two places must use the same
   * keys.
   */
  private final static String FRAGMENT_ARGUMENT_KEY__THREAD_ID = "thread_id";
  private final static String FRAGMENT_ARGUMENT_KEY__MESSAGE_ID = "message_id";
  private final static String FRAGMENT_ARGUMENT_KEY__DATA_SOURCE = "data_source";
  private final static String FRAGMENT_ARGUMENT_KEY__USE_REMOTE = "use_remote";
  private final static String FRAGMENT_ARGUMENT_KEY__TREAT_AS_EXIST = "treat_as_exist";
  /**
   * onOpenImage looks up this tag so that at most one image viewer is open at a time.
   */
  private final static String FRAGMENT_TAG__SHOW_IMAGE = "show_image";

  private final static String LOG_TAG = MultipleMessageViewFragment.class.getSimpleName();

  /**
   * Used by applyAction only for overflow-menu actions that may open the next thread without
   * showing an option dialog.
   */
  private static final long TOOLBAR_MENU_ACTION_DELAY_MS = 200;

  /**
   * Shared by every instance of this fragment and used for LoadMultiMessageTask. With an unbounded
   * LinkedBlockingQueue a ThreadPoolExecutor never starts threads beyond its core size, so at most
   * 3 of these tasks run at once and the rest wait in the queue.
   */
  private static final ThreadPoolExecutor sExecutorForLoadingMessages =
      new ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<>());
  /**
   * Runs the per-message LoadSingleMessageTask jobs that each LoadMultiMessageTask blocks on.
   * Because they run on their own pool, an outer task waiting on its latch never holds a thread
   * that one of its inner tasks needs.
   */
  private static final ThreadPoolExecutor sExecutorForLoadingSingleMessage =
      new ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<>());

  /**
   * Filled by the injection in setupFragmentComponent; onCreate already calls several of these, so
   * injection has to happen before onCreate's body runs.
   */
  @Inject
  MultipleMessageViewAdapter mMultipleMessageViewAdapter;
  @Inject
  CacheManager mCacheManager;
  @Inject
  DataSetManager mDataSetManager;
  @Inject
  MailboxManager mMailboxManager;
  @Inject
  AbstractSynoContactManager mSynoContactManager;
  @Inject
  AccountManager mAccountManager;
  @Inject
  ActionHelper mActionHelper;
  @Inject
  OpenNextHelper.MessageViewer mOpenNextHelper;
  @Inject
  AISummaryHelper mAISummaryHelper;

  /**
   * Latest thread from loadThread. It is wrapped so that a null thread can still be posted, which
   * mLiveDataOnThreadEmpty treats as empty. It has no value until the first load succeeds, and
   * loadThread's error path relies on that.
   */
  private final MutableLiveData<ValueWrapper<MessageThreadPreview>> mLiveDataThread =
      new MutableLiveData<>();
  /**
   * Set true at the end of onViewCreated and false at the start of onDestroyView; isWithoutView
   * reads it to skip view work while no bindings exist.
   */
  private final MutableLiveData<Boolean> mLiveDataWithView = new MutableLiveData<>();
  /**
   * Whether this page is the current one, set by setAsShow and setAsLeave with postValue, so a
   * read right after those calls can still see the old value.
   */
  private final MutableLiveData<Boolean> mLiveDataIsShowing = new MutableLiveData<>(false);
  /**
   * Completed by LeaveObserver when the page leaves; the host gets it through
   * getCompletableOnLeave.
   */
  private final CompletableSubject mSubjectOnLeave = CompletableSubject.create();
  /**
   * Pairs the current thread with the view flag, so the observer in observeLiveData can decide
   * whether to show content and bind the thread.
   */
  private final LiveData<DataViewStatus> mLiveDataDataViewStatus = LiveDataExt.combineLatest(
      mLiveDataThread,
      mLiveDataWithView,
      (threadWrapper, isWithView) -> new DataViewStatus(threadWrapper.get(), isWithView));
  /**
   * Completed by leaveOrGoNext when the preference is to open the next thread; the host reads it
   * through getCompletableOnGoNextThread.
   */
  private final CompletableSubject mSubjectOnGoNextThread = CompletableSubject.create();
  /**
   * True when the posted thread is null or has a total count of 0. observeLiveData then leaves the
   * page with the mail-not-exist message.
   */
  private final LiveData<Boolean> mLiveDataOnThreadEmpty =
      Transformations.map(mLiveDataThread, (Function1<ValueWrapper<MessageThreadPreview>, Boolean>)
          threadWrapper -> {
            MessageThreadPreview threadPreview = threadWrapper.get();
            return threadPreview == null || threadPreview.getTotalCount() == 0;
          });
  /**
   * True only when the data view is ready and the page is showing. The observer in observeLiveData
   * marks the thread read on true, so a page loaded off screen in a pager is not marked read.
   */
  private final LiveData<Boolean> mLiveDataSetRead = LiveDataExt.combineLatest(
      mLiveDataDataViewStatus,
      mLiveDataIsShowing,
      (dataViewStatus, isShowing) -> dataViewStatus.isDataViewReady() && isShowing);
  /**
   * Emits the full-body message fetched by queryFullMessageBody. It is merged with the adapter's
   * last non-draft stream in initQuickCompose, so quick compose rebinds to the complete message.
   */
  private final Subject<Message> mSubjectFullContentOfLastMessage = PublishSubject.create();
  /**
   * Use BehaviorSubject to receive the lastest status
   */
  private final BehaviorSubject<Boolean> mSubjectApplyMessageForCompose =
      BehaviorSubject.createDefault(false);
  /**
   * Set true by composeQuickComposeContent before a save or send and handed to the quick compose
   * helper. onPause destroys the sticker loader only once this is false.
   */
  private final BehaviorSubject<Boolean> mSubjectStickerIsUsing = BehaviorSubject.createDefault(false);
  /**
   * Set true while quick compose works on its web view. It drives the progress overlay and holds
   * back applying a new reply message until it turns false.
   */
  private final BehaviorSubject<Boolean> mSubjectWebViewIsUsing = BehaviorSubject.createDefault(false);

  /**
   * The quick-compose and progress subscriptions are disposed in onDestroyView and the thread load
   * in onDestroy; each is set to null after disposal so a second teardown skips it.
   */
  private Disposable mDisposableQuickComposeMessage;
  private Disposable mDisposableQuickComposeScheduleSend;
  private Disposable mDisposableApplyQuickComposeWebView;
  private Disposable mDisposableProgress;
  private Disposable mDisposableLoadThread;
  private Disposable mDisposableDestroyStickerLoader;
  private Disposable mDisposableNotifyToLeave;
  private Disposable mDisposableAttachmentSource;
  private Disposable mDisposableRequestMessages;

  /**
   * Defaults to true until a loaded thread or a matching MessageReadChangedEvent sets it. It
   * decides whether setAsRead runs and which of the read and unread toolbar items is visible.
   */
  private boolean mThreadUnread = true;
  private DataSourceInfo mDataSourceInfo;
  private long mThreadId;
  /**
   * Read once in onCreate and passed to quick compose and to every compose callback; it is not
   * refreshed while the fragment lives.
   */
  private boolean mIsQuotaFull;
  /**
   * Flipped by the dark-theme toolbar item and passed on in notifyOnLoadFullContent, so the
   * full-content view uses the same choice.
   */
  private boolean mEnabledViewInLightTheme;
  /**
   * Latch for setContentShown: once content is shown it is never hidden again.
   */
  private boolean mIsContentShowing = false;

  private JsoupController mJsoupControllerForQuickCompose;
  private QuickComposeHelper mQuickComposeHelper;

  /**
   * Guards initStickerLoader in onResume. It is reset only after the loader has been destroyed
   * once no save is using stickers.
   */
  private boolean mIsStickerLoaderInit = false;
  private int mStickerLoaderId;
  private Callbacks mCallbacks;
  private Toolbar mToolbar;
  /**
   * Passed to ToolbarUtil together with the shared toolbar in setupToolbar and in
   * onPersonalizeToolbarChanged.
   */
  private int mToolbarTag;
  /**
   * Non-null once notifyToLeave has run, which turns any later leave request into a no-op.
   */
  private LeaveObserver mLeaveObserver;

  /**
   * _viewBinding holds the outer page with the progress title and the empty state;
   * _contentViewBinding holds the content given to the base class. releaseView sets both to null,
   * so the getters below must not run after onDestroyView.
   */
  private FragmentMultipleMessagePageBinding _viewBinding;
  private FragmentMultipleMessagePageContentBinding _contentViewBinding;

  private ExtraSpaceLinearLayoutManager mLayoutManager;
  private LoadMultiMessageTask mLoadMessagesTask;

  /**
   * Created with the Looper of the thread that constructs the fragment. It carries the delayed
   * sticker binding, delayed toolbar actions and menu title updates.
   */
  private Handler mHandler = new Handler();
  /**
   * Kept apart from mHandler so that removeCallbacks can cancel a pending scroll retry without
   * touching other posted work.
   */
  private Handler mHandlerForScroll = new Handler();
  private Runnable mRunnableScroll;
  /**
   * Static, so it survives the fragment being recreated. onPause stores unsent quick-reply text
   * keyed by thread id, and onViewCreated restores it only when there is saved state. Any call to
   * composeQuickComposeContent clears the whole map, for every thread.
   */
  private static final Map<Long, QuickComposeLayout.Content> mTempQuickComposeContent = new HashMap<>();

  /**
   * Both buses are kept so onDestroy unregisters from the same instances that onCreate registered
   * with.
   */
  private EventBus mEventBusFromDataSetManager;
  private EventBus mEventBusFromDataSetController;

  private MailTitleLayout getProgressTitle() {
    return _viewBinding.progressTitle.getRoot();
  }

  private RecyclerView getRecyclerView() {
    return _contentViewBinding.rvMessageList;
  }

  private View getProgressBarHolder() {
    return _contentViewBinding.progressBarHolder;
  }

  private View getContentLayout() {
    return _contentViewBinding.contentLayout;
  }

  private SwipeRefreshLayout getSwipeRefreshLayout() {
    return _contentViewBinding.swipeContainer;
  }

  private SwipeRefreshLayout getSwipeRefreshLayoutEmpty() {
    return _viewBinding.swipeContainerEmpty.getRoot();
  }

  private QuickComposeLayout getQuickComposeLayout() {
    return _contentViewBinding.quickCompose;
  }

  private StickerPickerBinding getStickerPicker() {
    return _contentViewBinding.stickerPicker;
  }

  private FrameLayout getPrintContainer() {
    return _contentViewBinding.containerPrint;
  }

  /**
   * The sticker helper belongs to the quick compose layout, so it can only be reached while the
   * content binding exists.
   */
  private StickerHelper getStickerHelper() {
    return getQuickComposeLayout().getStickerHelper();
  }

  /**
   * The layout manager is stored in mLayoutManager because scrollTo and bindAdapter query its
   * visible range and child views.
   */
  private void initRecyclerView(Context context) {
    mLayoutManager = new ExtraSpaceLinearLayoutManager(context);

    final RecyclerView recyclerView = getRecyclerView();
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    // Keeps up to 1000 off-screen message views cached instead of rebinding them each time they
    // scroll back into view.
    recyclerView.setItemViewCacheSize(1000);
    recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                 int oldTop, int oldRight, int oldBottom) {
        // Passes the list's own height as extra layout space on every layout change, so it follows
        // rotations and keyboard resizes; a list laid out from top 0 to bottom 1800 gives 1800.
        mLayoutManager.setExtraLayoutSpace(bottom - top);
      }
    });
  }

  /**
   * Synchronized on the fragment; releaseView passes null here to detach the adapter from the
   * list.
   */
  private synchronized void setAdapter(MultipleMessageViewAdapter adapter) {
    getRecyclerView().setAdapter(adapter);
  }

  /**
   * Attaches the adapter, fills the progress title from its thread and, when there are rows,
   * focuses and scrolls to the first one. The adapter must already hold a thread, because
   * initProgressTitle reads it without a null check.
   */
  void bindAdapter(MultipleMessageViewAdapter adapter) {
    setAdapter(adapter);
    if (adapter != null) {
      initProgressTitle(adapter.getMessageThreadPreview());
      if (adapter.getItemCount() > 0) {
        // The first row may not be laid out yet; in that case only the scroll below is done.
        View view = mLayoutManager.findViewByPosition(0);
        if (view != null) {
          getRecyclerView().requestChildFocus(view, view);
        } else {
          SynoLog.i(LOG_TAG, "The child view is null");
        }
        scrollTo(0);
      }
    }
  }

  /**
   * Copies subject, star and labels into the title shown over the progress view, then makes it
   * visible.
   */
  private void initProgressTitle(MessageThreadPreview thread) {
    MailTitleLayout progressTitle = getProgressTitle();
    progressTitle.setSubject(thread.getSubject());
    progressTitle.setStar(thread.isStarred());
    progressTitle.setLabelList(thread.getLabelList());
    progressTitle.setVisibility(View.VISIBLE);
  }

  /**
   * smoothScrollToPosition may stop short of the target, so after it starts the visible range is
   * checked and the call is reposted while the target is outside that range. Only one retry is
   * pending at a time, since the previous runnable is removed first.
   */
  private void scrollTo(int position) {
    RecyclerView recyclerView = getRecyclerView();
    recyclerView.smoothScrollToPosition(position);
    //Ensure to scroll to the position.
    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

    // Example: with rows 2 to 4 visible and position 0, 0 < 2, so it retries on the next loop;
    // once row 0 is visible, or position is not below the item count, it stops.
    if (((position < firstVisiblePosition) || (position > lastVisiblePosition)) &&
        (position < recyclerView.getAdapter().getItemCount())) {
      mHandlerForScroll.removeCallbacks(mRunnableScroll);
      mRunnableScroll = () -> scrollTo(position);
      mHandlerForScroll.post(mRunnableScroll);
    }
  }

  /**
   * Jumps without animation to the last row. Position is count minus 1, so an empty or
   * single-message thread (position -1 or 0) returns without scrolling.
   */
  private void scrollToEnd() {
    int position = mMultipleMessageViewAdapter.getItemCount() - 1;
    if (position <= 0) {
      return;
    }
    RecyclerView recyclerView = getRecyclerView();
    recyclerView.scrollToPosition(position);
  }

  /**
   * The content list and the empty-state layout share one listener, so a pull on either reloads
   * the thread from the remote.
   */
  private void initRefresh(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
    SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
    swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    swipeRefreshLayout.setColorSchemeResources(R.color.AC4);
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(
        R.color.swipe_refresh_layout_progress_bg);

    SwipeRefreshLayout swipeRefreshLayoutEmpty = getSwipeRefreshLayoutEmpty();
    swipeRefreshLayoutEmpty.setOnRefreshListener(onRefreshListener);
    swipeRefreshLayoutEmpty.setColorSchemeResources(R.color.AC4);
    swipeRefreshLayoutEmpty.setProgressBackgroundColorSchemeResource(
        R.color.swipe_refresh_layout_progress_bg);

  }

  /**
   * Returns while there is no view, since the getters would read null bindings.
   */
  private void stopRefreshing() {
    if (isWithoutView()) return;

    getSwipeRefreshLayout().setRefreshing(false);
    getSwipeRefreshLayoutEmpty().setRefreshing(false);
  }

  /**
   * Walks up the parent fragments and returns the first one that implements Callbacks; the hosting
   * activity is not checked. When none does, the ClassCastException names the top-most parent, or
   * null when there is no parent at all.
   */
  Callbacks getCallbacks() {
    Fragment fragment = getParentFragment();
    Fragment lastFragment = null;
    while (fragment != null) {
      if (fragment instanceof Callbacks) {
        return (Callbacks) fragment;
      }

      lastFragment = fragment;
      fragment = fragment.getParentFragment();
    }
    throw new ClassCastException(lastFragment + " must implement " + Callbacks.class);
  }

  /**
   * Opens the thread with message id 0, loads local data first, and does not treat it as existing.
   */
  public static MultipleMessageViewFragment newInstance(
      final long threadId, final DataSourceInfo dataSourceInfo) {
    return newInstance(threadId, 0, dataSourceInfo, false, false);
  }

  /**
   * Every argument goes into the Bundle so it survives recreation; onCreate reads them back under
   * the same keys.
   */
  public static MultipleMessageViewFragment newInstance(
      final long threadId,
      final long messageId,
      final DataSourceInfo dataSourceInfo,
      final boolean useRemote,
      final boolean treatAsExist) {
    MultipleMessageViewFragment fragment = new MultipleMessageViewFragment();
    Bundle args = new Bundle();
    args.putLong(FRAGMENT_ARGUMENT_KEY__THREAD_ID, threadId);
    args.putLong(FRAGMENT_ARGUMENT_KEY__MESSAGE_ID, messageId);
    args.putBundle(FRAGMENT_ARGUMENT_KEY__DATA_SOURCE, dataSourceInfo.toBundle());
    args.putBoolean(FRAGMENT_ARGUMENT_KEY__USE_REMOTE, useRemote);
    args.putBoolean(FRAGMENT_ARGUMENT_KEY__TREAT_AS_EXIST, treatAsExist);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Resolved at attach time, so a missing Callbacks parent fails at once; onDetach clears it,
    // which is why the notify methods null-check it.
    mCallbacks = getCallbacks();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();

    mThreadId = arguments.getLong(FRAGMENT_ARGUMENT_KEY__THREAD_ID);

    long messageId = arguments.getLong(FRAGMENT_ARGUMENT_KEY__MESSAGE_ID);
    boolean treatAsExist = arguments.getBoolean(FRAGMENT_ARGUMENT_KEY__TREAT_AS_EXIST, false);

    mDataSourceInfo = DataSourceInfo.fromBundle(
        arguments.getBundle(FRAGMENT_ARGUMENT_KEY__DATA_SOURCE));
    // When no controller exists yet for this data source, the UI cache is pointed at it.
    if (mDataSetManager.getDataSetController(mDataSourceInfo) == null) {
      mDataSetManager.setUiCacheDataSourceInfo(mDataSourceInfo);
    }

    boolean useRemote = arguments.getBoolean(FRAGMENT_ARGUMENT_KEY__USE_REMOTE, false);

    // Read once here; quick compose and the compose callbacks get this value.
    mIsQuotaFull = mAccountManager.getQuotaInfo().isFull();
    // Binds the action helper to this data source and to the child fragment manager before any
    // action can run.
    mActionHelper.bind(mDataSourceInfo, getChildFragmentManager());

    // Registered here and unregistered in onDestroy, so events also arrive while there is no view;
    // the subscribers go through getMessageThreadPreview and invalidateToolbarMenu, which check
    // for null before acting.
    mEventBusFromDataSetManager = mDataSetManager.getEventBus();
    mEventBusFromDataSetManager.register(this);
    mEventBusFromDataSetController = mDataSetManager.getDataSetForNormal().getEventBus();
    mEventBusFromDataSetController.register(this);

    // Starts loading before any view exists; the result waits in mLiveDataThread until
    // onViewCreated raises the view flag. checkLocal is always true on this call, which meets
    // loadThread's precondition even when useRemote is false.
    loadThread(useRemote, true);

    // The adapter receives the event listener, the data source and the message id to focus, which
    // is 0 from the short newInstance.
    mMultipleMessageViewAdapter.init(mEventListener, mDataSourceInfo, messageId, treatAsExist);
    mMultipleMessageViewAdapter.setAISummaryClickListeners(this, this);
  }

  /**
   * Runs each time the DataViewStatus is ready: swaps the thread into the adapter, refreshes the
   * menu and title, checks the AI summary, then loads the default-open messages in the background.
   */
  private void bindThreadToAdapter(MessageThreadPreview thread) {
    mMultipleMessageViewAdapter.swapThread(thread);
    invalidateToolbarMenu();
    bindAdapter(mMultipleMessageViewAdapter);

    updateAISummaryIfNeeded(thread.getAiSummaryGeneratedTime());

    Collection<Long> messageIds = mMultipleMessageViewAdapter.getDefaultOpenIds();
    SingleSubject<Map<Long, Message>> subject = SingleSubject.create();

    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the earlier task's
    // subject never emits and stale messages cannot overwrite newer ones.
    if (mLoadMessagesTask != null) {
      mLoadMessagesTask.cancel(true);
    }
    mLoadMessagesTask = new LoadMultiMessageTask(mDataSetManager, true);
    // Passes true for isToTryTruncated, unlike fetchMessages which asks for complete bodies.
    mLoadMessagesTask.executeOnExecutor(sExecutorForLoadingMessages, messageIds, subject);

    // Content is shown on both success and error, so the page never stays on the progress view
    // after a load.
    subject.subscribe(map -> {
      mMultipleMessageViewAdapter.setDefaultOpenMessages(map);
      setContentShown(true);
    }, e -> {
      setContentShown(true);
    });
  }

  /**
   * Does nothing when AI cannot be used. Otherwise it fetches the remote summary when the helper
   * decides the server generation time requires it, and else redraws the summary item from what is
   * held locally.
   */
  private void updateAISummaryIfNeeded(long serverGeneratedSecond) {
    if (!AIRepository.canUseAI()) {
      return;
    }
    if (mAISummaryHelper.needToFetchRemoteAISummary(mThreadId, serverGeneratedSecond)) {
      getRemoteAISummary();
    } else {
      mMultipleMessageViewAdapter.refreshAISummaryItemAsNormal(false);
    }
  }

  /**
   * The callback redraws the summary item after the remote fetch completes.
   */
  private void getRemoteAISummary() {
    mAISummaryHelper.getRemoteAISummary(this, mThreadId, () -> {
      mMultipleMessageViewAdapter.refreshAISummaryItemAsNormal(false);
      return Unit.INSTANCE;
    });
  }

  /**
   * Null when the adapter is not injected or holds no thread yet, so every caller checks the
   * result.
   */
  private MessageThreadPreview getMessageThreadPreview() {
    if (mMultipleMessageViewAdapter == null) return null;

    return mMultipleMessageViewAdapter.getMessageThreadPreview();
  }

  public long getThreadId() {
    return mThreadId;
  }

  /**
   * True right after a single-message delete, a leave, or a label removal, as recorded in the
   * open-next helper.
   */
  public boolean skipUpdatePagerList() {
    return mOpenNextHelper.getJustDeleteSingleMessage() || mOpenNextHelper.isLeaved()
        || mOpenNextHelper.getJustRemoveLabel();
  }

  /**
   * Pull-to-refresh path: asks the remote only, without rereading local data.
   */
  private void loadThreadForceRemote() {
    loadThread(true, false);
  }

  /**
   * @param usingRemote True to fetch the thread from the remote.
   * @param checkLocal True to check the local data.
   */
  private void loadThread(final boolean usingRemote, final boolean checkLocal) {
    // Both flags false would leave nothing to load, so the call is rejected.
    if (!(usingRemote || checkLocal)) {
      throw new IllegalArgumentException("One of usingRemote or checkLocal should be true");
    }
    // Each result pairs the thread with whether the remote fetch succeeded; a null second value
    // counts as a failure.
    mDisposableLoadThread = mDataSetManager.requestToLoadThread(usingRemote, checkLocal, mDataSourceInfo, mThreadId)
        .subscribe(result -> {
          // Every emitted thread is posted, and the observers in observeLiveData do the binding
          // from there.
          mLiveDataThread.setValue(new ValueWrapper<>(result.first));
          boolean usingRemoteSuccess = Boolean.TRUE.equals(result.second);
          // A failed remote part only shows a toast; the thread already posted above stays on
          // screen.
          if (usingRemote && !usingRemoteSuccess) {
            Context context = getContext();
            if (context == null) return;
            Toast.makeText(context, R.string.update_indicator_status_failed,
                           Toast.LENGTH_SHORT).show();
          }
        }, e -> {
          if (mLiveDataThread.getValue() == null) {
            // local & remote loads fail. leave the thread
            notifyToLeave(null);
          } else {
            // local data is shown. remote load fails. Notify users that refreshing fails.
            stopRefreshing();
            Context context = getContext();
            if (context == null) return;
            Toast.makeText(context, R.string.update_indicator_status_failed,
                           Toast.LENGTH_SHORT).show();
          }
        });
  }

  @Override
  protected void setupFragmentComponent() {
    // Injects the @Inject fields declared above from the user fragment component.
    getUserFragmentComponent().inject(this);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    // Only the outer page is inflated here; the content layout is inflated in onViewCreated and
    // handed to the base class through setContentView.
    _viewBinding = FragmentMultipleMessagePageBinding.inflate(inflater, container, false);
    return _viewBinding.getRoot();
  }

  /**
   * Inflated without a parent; the base class's setContentView attaches it.
   */
  private void setContentView() {
    _contentViewBinding = FragmentMultipleMessagePageContentBinding.inflate(
        LayoutInflater.from(getActivity()), null, false);
    setContentView(_contentViewBinding.getRoot());
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Restores unsent quick-reply text only when the fragment is being recreated; a fresh open
    // starts with an empty composer.
    QuickComposeLayout.Content content = null;
    if (savedInstanceState != null) {
      content = mTempQuickComposeContent.get(mThreadId);
    }

    // The content binding must exist before the steps below, since each one reads views through
    // the getters.
    setContentView();
    observeLiveData();
    initRecyclerView(getContext());
    initRefresh(this::loadThreadForceRemote);
    initQuickCompose(content);
    initQuickComposeHelper();
    // Raised once every view piece is set up, since this flag lets DataViewStatus report the view
    // as ready and bind the thread.
    mLiveDataWithView.setValue(true);
    initViewTreeObserverForKeyboardFocus();
  }

  /**
   * All three observers use the view lifecycle, so they stop when the view is destroyed and are
   * added again for a new view.
   */
  private void observeLiveData() {
    mLiveDataOnThreadEmpty.observe(getViewLifecycleOwner(), isEmpty -> {
      if (isEmpty) {
        notifyEmptyThreadWithMessage();
      }
    });
    mLiveDataDataViewStatus.observe(getViewLifecycleOwner(), status -> {
      MessageThreadPreview thread = status.getThread();
      if (thread != null) {
        mThreadUnread = thread.isWithUnread();
      }
      // toShowContent returns the same value as toShowContentEmpty, so here content is only forced
      // on for an empty thread; a non-empty thread has its content shown by bindThreadToAdapter
      // once its messages load.
      setContentShown(status.toShowContent());
      setContentEmpty(status.toShowContentEmpty());
      if (status.isDataViewReady()) {
        bindThreadToAdapter(thread);
      }
      stopRefreshing();
    });
    mLiveDataSetRead.observe(getViewLifecycleOwner(), isSetRead -> {
      // Marks the thread read only while it is still unread, so showing an already read thread
      // again sends no action.
      if (isSetRead && mThreadUnread) {
        setAsRead();
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Delayed so the activity's content root exists when the sticker helper is bound to it.
    mHandler.postDelayed(() -> bindRootViewToStickerHelper(), DELAY_UPDATE_STICKER);
  }

  /**
   * Returns when the fragment has no activity by the time the delayed post runs.
   */
  private void bindRootViewToStickerHelper() {
    final Activity activity = getActivity();
    if (activity == null) return;
    View root = activity.findViewById(android.R.id.content);
    StickerHelper stickerHelper = getStickerHelper();
    stickerHelper.onAttachToActivity(root);
  }

  /**
   * content is null for a fresh open. Sets up the composer, its stickers and callbacks, then
   * subscribes the message, web-view and schedule-send streams, which onDestroyView disposes.
   */
  private void initQuickCompose(@Nullable QuickComposeLayout.Content content) {
    QuickComposeLayout quickCompose = getQuickComposeLayout();
    quickCompose.setContent(content);
    quickCompose.setBoundIsQuotaFull(mIsQuotaFull);
    quickCompose.initSticker(getStickerPicker());
    quickCompose.setCallbacks(generateQuickComposeCallbacks());

    // Either a newly reported last non-draft message or a refetched full-body message becomes the
    // reply target.
    Observable<Message> observableMessage =
        Observable.merge(mMultipleMessageViewAdapter.getObservableLastNonDraft(),
                         mSubjectFullContentOfLastMessage);
    mDisposableQuickComposeMessage =
        observableMessage.subscribe(message -> {
          composeQuickComposeContent(false);
          quickCompose.setBoundMessage(message);
        });

    // Applies the reply template only while quick compose is not busy; while busy, combineLatest
    // holds the latest message and applies it as soon as the busy flag turns false.
    mDisposableApplyQuickComposeWebView = Observable.combineLatest(observableMessage,
        mSubjectWebViewIsUsing,
        (message, isUsing) -> new Pair<>(message, !isUsing))
        .filter(messageAndNotUsing -> messageAndNotUsing.second)
        .map(messageAndNotUsing -> messageAndNotUsing.first)
        .subscribe(message -> {
          applyMessageForQuickCompose(message);
        });

    // Fades the progress overlay in or out whenever the web-view busy flag changes.
    mDisposableProgress = mSubjectWebViewIsUsing.subscribe(isUsing -> {
      showProgressBar(isUsing);
    });

    // Tells quick compose whether the thread has a scheduled send.
    mDisposableQuickComposeScheduleSend = mMultipleMessageViewAdapter.getObservableIsWithScheduleSend()
        .subscribe(quickCompose::setBoundIsWithScheduleSend);
  }

  /**
   * Builds a reply DisplayMessageInfo for the message and lets the Jsoup controller fill it.
   * Returns when the fragment is detached.
   */
  private void applyMessageForQuickCompose(Message message) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // Marks the template as not prepared before the controller starts; composeQuickComposeContent
    // waits for this subject to emit true before it saves or sends.
    mSubjectApplyMessageForCompose.onNext(false);
    CompositionInfo compositionInfo = CompositionInfo.generateInstanceForReply(message.getId());
    DisplayMessageInfo displayMessageInfo =
        DisplayMessageInfo.generateInstanceForComposition(compositionInfo, message);
    mJsoupControllerForQuickCompose.setMessage(displayMessageInfo, mSubjectApplyMessageForCompose);
  }

  /**
   * The Jsoup controller is created first because the helper is built around it and the sticker
   * helper.
   */
  private void initQuickComposeHelper() {
    mJsoupControllerForQuickCompose = new JsoupController();
    mQuickComposeHelper = new QuickComposeHelper(mDataSourceInfo,
                                                 mAccountManager,
                                                 getStickerHelper(),
                                                 mJsoupControllerForQuickCompose);
  }

  /**
   * Bridges the composer's requests to the fragment: switching to the full composer, choosing
   * attachments, sending, and fetching a full message body.
   */
  private QuickComposeLayout.Callbacks generateQuickComposeCallbacks() {
    return new QuickComposeLayout.Callbacks() {
      @Override
      public void navigateToTraditional(CompositionInfo compositionInfo) {
        notifyOnCompose(compositionInfo);
      }

      @Override
      public Single<Boolean> chooseAttachment(boolean isInline, final CompositionInfo compositionInfo) {
        return notifyComposeWithAttachment(isInline, compositionInfo);
      }

      @Override
      public void triggerToSend() {
        composeQuickComposeContent(true);
      }

      @Override
      public void queryFullMessageBody(
          Message message,
          Function0<Unit> callback) {
        // Fetches the message body through MessageThreadRequestHelper, with a waiting indicator
        // using the loading-full-content text.
        WaitingRequestStatusHandler<List<Message>> sync =
            new WaitingRequestStatusHandler<List<Message>>(getActivity(), true,
                                                           R.string.loading_full_content) {
          @Override
          public void onPostResult(List<Message> result) {
            // A null or empty result is ignored and the callback is not invoked.
            if (result == null || result.isEmpty()) {
              return;
            }
            Message newMessage = result.get(0);
            // Pushing the full message rebinds quick compose through the merged stream before the
            // caller's callback runs.
            mSubjectFullContentOfLastMessage.onNext(newMessage);
            callback.invoke();
          }
        };
        MessageThreadRequestHelper.requestToFetchMessage(message.getId(), false, sync);
      }

      @Override
      public AccountManager getAccountManager() {
        return mAccountManager;
      }

      @Override
      public FragmentManager getFragmentManager() {
        return getChildFragmentManager();
      }
    };
  }

  /**
   * While quick compose shows its web view, each global layout checks whether the sticker picker,
   * the soft keyboard, or a hardware keyboard with an expanded composer is open. On the change to
   * open, the web view gets focus and layout and the list scrolls to the last message; on the
   * change to closed, focus is cleared.
   */
  private void initViewTreeObserverForKeyboardFocus() {
    final View root = getContentLayout();
    final ViewTreeObserver.OnGlobalLayoutListener showOrHideKeyboardListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {

          private boolean isKeyboardOrStickerOpen = false;

          @Override
          public void onGlobalLayout() {
            // Layout callbacks can still arrive after releaseView has set the binding to null.
            if (_contentViewBinding == null) return;
            if (!getQuickComposeLayout().isShowingWebView()) {
              return;
            }

            boolean stickerVisible = getStickerPicker().getRoot().getVisibility() ==
                                          View.VISIBLE;
            boolean keyboardOpen = WidgetUtil.calculateIsKeyboardOpen(root);
            boolean hardwareKeyboardOpen =
                getQuickComposeLayout().isExpand() &&
                    WidgetUtil.isHardwareKeyboardAvailable(getResources());

            boolean newFlag =
                stickerVisible || keyboardOpen || hardwareKeyboardOpen;

            // Check isKeyboardOrStickerOpen variable to avoid unnecessary focus event
            if (isKeyboardOrStickerOpen == newFlag) {
              // While the open state is unchanged, focus is requested again on every layout,
              // without relayout or scrolling.
              if (newFlag) {
                getQuickComposeLayout().requestWebViewFocus();
              }
              return;
            }

            // The remembered state changes only here, so the scroll to the end happens once per
            // opening.
            isKeyboardOrStickerOpen = newFlag;
            if (isKeyboardOrStickerOpen) {
              getQuickComposeLayout().requestWebViewFocusAndLayout();
              scrollToEnd();
            } else {
              getQuickComposeLayout().clearFocus();
            }
          }
        };

    // The listener is added and removed with window attachment, so it only runs while the content
    // is on screen.
    root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(showOrHideKeyboardListener);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(showOrHideKeyboardListener);
      }
    });
  }

  /**
   * Detaches the adapter, drops any pending scroll retry and attachment chooser, then releases
   * both bindings; getters called afterwards would read null.
   */
  public void releaseView() {
    setAdapter(null);
    mHandlerForScroll.removeCallbacks(mRunnableScroll);

    if (mDisposableAttachmentSource != null) {
      mDisposableAttachmentSource.dispose();
      mDisposableAttachmentSource = null;
    }
    _viewBinding = null;
    _contentViewBinding = null;
  }

  /**
   * Called by the host when this page becomes current: keeps the shared toolbar and its tag and
   * prepares the menu for this thread.
   */
  public void setAsShow(Toolbar toolbar, int toolbarTag) {
    mLiveDataIsShowing.postValue(true);
    mToolbar = toolbar;
    mToolbarTag = toolbarTag;
    setupToolbar();
  }

  /**
   * Forgetting the toolbar stops later menu updates from changing a toolbar now used by another
   * page; any quick-reply text is saved as a draft.
   */
  public void setAsLeave() {
    mLiveDataIsShowing.postValue(false);
    mToolbar = null;
    composeQuickComposeContent(false);
  }

  /**
   * Stays false until the value posted by setAsShow is delivered.
   */
  private boolean isShowing() {
    return mLiveDataIsShowing.getValue() == Boolean.TRUE;
  }

  /**
   * True before onViewCreated sets the flag, while the value is still null, and after
   * onDestroyView sets it false.
   */
  private boolean isWithoutView() {
    return mLiveDataWithView.getValue() != Boolean.TRUE;
  }

  @Nullable
  private LoaderManager getSupportLoaderManager() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return null;
    }
    return LoaderManager.getInstance(activity);
  }
  /**
   * Takes a loader id from LoaderCommon and starts the sticker loader on the activity's
   * LoaderManager, so the loader belongs to the activity rather than this fragment; returns when
   * detached.
   */
  private void initStickerLoader() {
    mStickerLoaderId = LoaderCommon.getStickerLoaderId();

    LoaderManager loaderManager = getSupportLoaderManager();
    if (loaderManager == null) {
      return;
    }
    LoaderManager.LoaderCallbacks<List<Sticker>> loaderCallbacks =
        getStickerHelper().getLoaderCallback();
    loaderManager.initLoader(mStickerLoaderId, null, loaderCallbacks);
  }

  private void destroyStickerLoader() {
    LoaderManager loaderManager = getSupportLoaderManager();
    if (loaderManager == null) {
      return;
    }
    loaderManager.destroyLoader(mStickerLoaderId);
  }

  /**
   * Cancels a destroy still waiting from onPause, so a quick pause and resume keeps the existing
   * loader.
   */
  @Override
  public void onResume() {
    super.onResume();
    registerPersonalizeToolbarEventBus();

    if (mDisposableDestroyStickerLoader != null) {
      mDisposableDestroyStickerLoader.dispose();
      mDisposableDestroyStickerLoader = null;
    }
    if (!mIsStickerLoaderInit) {
      initStickerLoader();
      mIsStickerLoaderInit = true;
    }
  }

  @Override
  public void onPause() {
    // The composer text is captured only for the shown page and stored for restore only when not
    // empty.
    if (isShowing()) { // call this only if it was shown
      getQuickComposeLayout().getHtmlAndContentText(content -> {
        if (!content.isEmpty()) {
          mTempQuickComposeContent.put(mThreadId, content);
        }
        return Unit.INSTANCE;
      });
    }
    // Destroys the sticker loader once no save or send is using stickers. The subject is a
    // BehaviorSubject, so this runs at once when the flag is already false.
    mDisposableDestroyStickerLoader = mSubjectStickerIsUsing.filter(isUsing -> !isUsing)
        .subscribe(isNotUsing -> {
          destroyStickerLoader();
          mIsStickerLoaderInit = false;
        });
    getQuickComposeLayout().clearFocus();
    unregisterPersonalizeToolbarEventBus();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // Cleared first so that code checking isWithoutView stops touching views; then subscriptions
    // are disposed, the running load is cancelled, and adapter and bindings are released before
    // the base class.
    mLiveDataWithView.setValue(false);
    getStickerHelper().onDetachFromActivity();
    if (mDisposableQuickComposeMessage != null) {
      mDisposableQuickComposeMessage.dispose();
      mDisposableQuickComposeMessage = null;
    }
    if (mDisposableQuickComposeScheduleSend != null) {
      mDisposableQuickComposeScheduleSend.dispose();
      mDisposableQuickComposeScheduleSend = null;
    }
    if (mDisposableApplyQuickComposeWebView != null) {
      mDisposableApplyQuickComposeWebView.dispose();
      mDisposableApplyQuickComposeWebView = null;
    }
    if (mDisposableProgress != null) {
      mDisposableProgress.dispose();
      mDisposableProgress = null;
    }
    if (mLoadMessagesTask != null) {
      mLoadMessagesTask.cancel(true);
    }
    disposeRequestMessages();
    mMultipleMessageViewAdapter.release();
    releaseView();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // The thread load and the bus registrations began in onCreate, so they end here rather than in
    // onDestroyView.
    if (mDisposableLoadThread != null) {
      mDisposableLoadThread.dispose();
      mDisposableLoadThread = null;
    }
    if (mDisposableNotifyToLeave != null) {
      mDisposableNotifyToLeave.dispose();
      mDisposableNotifyToLeave = null;
    }
    mEventBusFromDataSetManager.unregister(this);
    mEventBusFromDataSetController.unregister(this);
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    mCallbacks = null;
    super.onDetach();
  }

  @Override
  public void setContentShown(boolean shown) {
    // Example: true then false keeps the content shown; false then true shows it and latches.
    if (mIsContentShowing && !shown) {
      // Don't switch from shown back to not shown.
      return;
    }
    super.setContentShown(shown);
    mIsContentShowing = shown;
  }

  @Override
  public void invalidateTitle() {
    setupTitle();
  }

  /**
   * Returns true only when it consumed back by collapsing an expanded composer. A permanent back,
   * or one with the composer collapsed, saves any draft and returns false so the back continues.
   */
  @Override
  public boolean handleBack(boolean permanent) {
    if (isWithoutView()) {
      return false;
    }
    // Collapsing is skipped for a permanent back, which always saves and lets the caller go on.
    if (!permanent && getQuickComposeLayout().isExpand()) {
      getQuickComposeLayout().collapse();
      return true;
    }
    composeQuickComposeContent(false);
    return false;
  }

  @Override
  public void onAISummaryActionClick(SummaryAction action) {
    if (action instanceof SummaryAction.Generate) {
      SummaryType type = ((SummaryAction.Generate)action).getSummaryType();
      // Logs the chosen summary type to analytics before generating.
      FirebaseEventUtil.logAISummaryAction(type.getFirebaseArg());
      fetchMessageAndGenerateSummary(type);

    } else if (action instanceof SummaryAction.Copy) {
      Context context = getContext();
      // Returns quietly when the fragment is detached.
      if (context == null) {
        return;
      }
      mAISummaryHelper.copyAISummary(mThreadId);

    } else if (action instanceof SummaryAction.Delete) {
      mAISummaryHelper.deleteAISummary(this, mThreadId);
      // Resets the adapter's stored generation time to 0 before redrawing the item.
      mMultipleMessageViewAdapter.updateAISummaryTime(0L);
      mMultipleMessageViewAdapter.refreshAISummaryItemAsNormal(false);

    } else if (action instanceof SummaryAction.Regenerate) {
      // Regenerate reuses the summary type currently shown.
      SummaryType type = mMultipleMessageViewAdapter.getCurrentSummaryType();
      fetchMessageAndGenerateSummary(type);
    }
  }

  /**
   * The loading state is shown first, so a missing thread turns straight into a failure item.
   */
  private void fetchMessageAndGenerateSummary(SummaryType type) {
    MessageThreadPreview thread = getMessageThreadPreview();
    mMultipleMessageViewAdapter.tryToShowAISummaryLoading(type);
    if (thread == null) {
      showGenerateSummaryFailed(type);
      return;
    }
    // Only the thread's summary source ids are loaded and sent for summarising.
    List<Long> messageIds = thread.getSummarySourceIdList();
    fetchMessages(messageIds,
        map -> {
          generateAISummary(map, type);
        }, errMsg -> {
          showGenerateSummaryFailed(errMsg, type);
        }
    );
  }

  /**
   * Loads complete bodies (isToTryTruncated false) and succeeds only when every requested id came
   * back with its body loaded; one missing or partial message fails the whole request with the
   * system error text. Example: ids 7 and 9 with 9 absent from the map fails; both present and
   * loaded succeed.
   */
  private void fetchMessages(List<Long> ids, Consumer<Map<Long, Message>> onSuccess,
      Consumer<String> onError) {
    SingleSubject<Map<Long, Message>> subject = SingleSubject.create();
    new LoadMultiMessageTask(mDataSetManager, false).executeOnExecutor(sExecutorForLoadingMessages,
        ids, subject);

    // Disposes any earlier request first, so only the latest result reaches the callbacks; the
    // tasks already started keep running.
    disposeRequestMessages();
    mDisposableRequestMessages = subject.subscribe(map -> {
      // Checks each requested id, not just the map, since failed single loads are absent from the
      // map rather than reported as errors.
      for (Long id : ids) {
        Message message = map.get(id);
        if (message == null || !message.getBody().isContentLoaded()) {
          onError.accept(App.getContext().getString(R.string.error_system));
          return;
        }
      }
      onSuccess.accept(map);
    }, e -> onError.accept(e.getMessage()));
  }

  private void disposeRequestMessages() {
    if (mDisposableRequestMessages != null) {
      mDisposableRequestMessages.dispose();
      mDisposableRequestMessages = null;
    }
  }

  private void generateAISummary(Map<Long, Message> map, SummaryType type) {
    mAISummaryHelper.generateSummary(this, map.values(), type, aiSummary -> {
      mMultipleMessageViewAdapter.updateAISummaryTime(aiSummary.getGeneratedSecond());
      mMultipleMessageViewAdapter.refreshAISummaryItemAsNormal(true);
      return Unit.INSTANCE;
    }, errMsg -> {
      showGenerateSummaryFailed(errMsg, type);
      return Unit.INSTANCE;
    });
  }

  private void showGenerateSummaryFailed(@NonNull SummaryType type) {
    showGenerateSummaryFailed("", type);
  }

  private void showGenerateSummaryFailed(String errMsg, @NonNull SummaryType type) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    if (errMsg.isEmpty()) {
      errMsg = context.getString(R.string.error_system);
    }
    mMultipleMessageViewAdapter.refreshAISummaryItemAsFail(errMsg, type);
  }

  @Override
  public void onAISummaryStopClick() {
    disposeRequestMessages();
    mAISummaryHelper.stopGenerateSummary();
    mMultipleMessageViewAdapter.tryToRestoreAIItem();
  }

  /**
   * Receives events from the adapter's message rows; the private helpers inside it are only called
   * from these callbacks.
   */
  MultipleMessageViewAdapter.EventListener mEventListener
      = new MultipleMessageViewAdapter.EventListener() {

    @Override
    public void onToggleStar() {
      toggleStar();
    }

    @Override
    public void onChooseLabel() {
      chooseLabel();
    }

    @Override
    public void onEmptyThread() {
      leaveOnEmptyThread();
    }

    @Override
    public SingleMessageController generateSingleMessageController() {
      return getUserFragmentComponent().singleMessageController();
    }

    @Override
    public void onOpenDraft(long messageId) {
      notifyOnOpenDraft(messageId);
    }

    @Override
    public void onCancelScheduleSend(Message message) {
      cancelScheduleSend(message);
    }

    @Override
    public void onClickFrom(EmailAddress from) {
      // Uses this fragment's own fragment manager, not the child manager, to show the contact
      // sheet.
      FragmentManager fragmentManager = getFragmentManager();
      ContactBrowsingFragment fragment = ContactBrowsingFragment.newInstanceForEditing(from);
      fragment.show(fragmentManager, "");
    }

    @Override
    public void onClickRecipient(List<EmailAddress> receivers) {
      Rfc822Token myToken = mAccountManager.getMainEmail();
      FragmentManager fragmentManager = getFragmentManager();
      // Removes the account's own address, compared case-insensitively; the chooser is not shown
      // when no other recipient remains.
      List<EmailAddress> receiversWithoutMe =
          new ArrayList<>(Collections2.filter(receivers, recipient ->
              !recipient.getRfc822Token().getAddress()
                  .equalsIgnoreCase(myToken.getAddress())));
      if (!receiversWithoutMe.isEmpty()) {
        RecipientChoosingFragment.newInstance(receiversWithoutMe).show(fragmentManager,
            "");
      }
    }

    @Override
    public void onClickReplyAll(Message message) {
      notifyOnReplyAll(message.getId());
    }

    @Override
    public void onClickMoreAction(
        View view, Message message, SingleMessageController controller) {

      // The menu is built per click from the row's current state, so star and visibility always
      // match the message.
      final PopupMenu popupMenu = new PopupMenu(requireContext(), view);
      setPopupMenuItem(popupMenu, message, controller);
      long messageId = message.getId();
      popupMenu.setOnMenuItemClickListener(
          item -> {
            switch (item.getItemId()) {
              case R.id.menu_item_load_full:
                onLoadFullContent(controller);
                break;
              case R.id.menu_item_reply:
                notifyOnReply(messageId);
                break;
              case R.id.menu_item_forward:
                notifyOnForward(messageId);
                break;
              case R.id.menu_item_star:
                // Star and unstar go through the cache manager as sync actions, each with a short
                // message to show.
                SyncAction actionForStar = MessageSetStarAction.generateInstance(message, true);
                actionForStar.setToShowMessage(R.string.str_starred);
                mCacheManager.applySyncAction(actionForStar);
                break;
              case R.id.menu_item_unstar:
                SyncAction actionForUnstar = MessageSetStarAction.generateInstance(message, false);
                actionForUnstar.setToShowMessage(R.string.str_unstarred);
                mCacheManager.applySyncAction(actionForUnstar);
                break;
              case R.id.menu_item_delete:
                deleteMessage(message);
                break;
              case R.id.menu_item_print:
                print(controller);
                break;
            }
            // Returns false, so the click is not reported as consumed.
            return false;
          });
      popupMenu.show();
    }

    // Shows star or unstar from the controller's star state; a scheduled-send message hides reply,
    // forward and delete.
    private void setPopupMenuItem(PopupMenu popupMenu, Message message, SingleMessageController controller) {
      popupMenu.inflate(R.menu.message_more_action);
      Menu menu = popupMenu.getMenu();
      MenuItem star = menu.findItem(R.id.menu_item_star);
      MenuItem unstar = menu.findItem(R.id.menu_item_unstar);
      MenuItem reply = menu.findItem(R.id.menu_item_reply);
      MenuItem forward = menu.findItem(R.id.menu_item_forward);
      MenuItem delete = menu.findItem(R.id.menu_item_delete);
      if (controller.isStar()) {
        star.setVisible(false);
        unstar.setVisible(true);
      } else {
        star.setVisible(true);
        unstar.setVisible(false);
      }

      // Scheduled messages keep only the remaining items, such as load full content, star and
      // print.
      if (message.isScheduleSend()) {
        reply.setVisible(false);
        forward.setVisible(false);
        delete.setVisible(false);
      } else {
        reply.setVisible(true);
        forward.setVisible(true);
        delete.setVisible(true);
      }
    }

    @Override
    public void onOpenMail(int position, View view) {
      getRecyclerView().requestChildFocus(view, view);
    }

    // Only drafts can be removed here, and only after the user confirms the discard alert.
    @Override
    public void onDelete(MessageBase message) {
      if (!message.isDraft()) {
        return;
      }
      DraftAlertUtil.showAlertDiscardDraft(getActivity(),
          () -> {
            discardDraft(message);
            return Unit.INSTANCE;
          });
    }

    @Override
    public void onScrollOffset(int offset) {
      getRecyclerView().scrollBy(0, offset);
    }

    @Override
    public void onLoadFullContent(SingleMessageController controller) {
      Message message = controller.getMessage();
      notifyOnLoadFullContent(message.getId());
    }

    @Override
    public void onSaveAttachment(IfBaseAttachment attachment) {
      mCacheManager.copyAttachmentToDownloadFolder(attachment, getActivity());
    }

    // Opens the image viewer unless one is already open or the state is saved, since committing a
    // dialog after the state is saved throws; returns null when nothing was opened.
    @Override
    public ShowImageFragment onOpenImage(ShowImageFragment.ImagePagerInfo info, long source) {
      FragmentManager manager = requireFragmentManager();
      Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG__SHOW_IMAGE);
      if (fragment == null && !manager.isStateSaved()) {
        ShowImageFragment showImageFragment =
            ShowImageFragment.newInstance(info, source);
        showImageFragment.show(manager, FRAGMENT_TAG__SHOW_IMAGE);
        return showImageFragment;
      }
      return null;
    }

    @Override
    public AbstractSynoContactManager getSynoContactManager() {
      return mSynoContactManager;
    }

    @Override
    public LifecycleOwner getLifeCycleOwner() {
      return MultipleMessageViewFragment.this;
    }

    // Builds an off-screen WebView in the print container and loads the message with the same body
    // type and decryption as on screen. Once it has loaded, inline images are pointed at their
    // downloaded local copies and the WebView is handed to the system print service.
    private void print(final SingleMessageController controller) {
      FrameLayout printContainer = getPrintContainer();
      // Clearing first removes the WebView left by an earlier print.
      printContainer.removeAllViews();

      Activity activity = getActivity();
      final LayoutInflater layoutInflater = LayoutInflater.from(activity);
      WebView webView =
          (WebView) layoutInflater.inflate(R.layout.webview_print, printContainer, false);
      printContainer.addView(webView);
      Message message = controller.getMessage();
      final WebViewController webViewController =
          WebViewController.generateInstanceForPrinter(getActivity(), webView);
      webViewController.setMessage(
          DisplayMessageInfo.generateInstanceForView(message, controller.getBodyType(),
                                                     controller.isTryToUseDecryption()),
          new WebViewController.EventListener() {
            @Override
            public void onListInlineImages(List<IfInlineImage> inlineImages) {
            }

            @Override
            public void onApplyMessageFinished() {
              Map<String, String> downloadedInlineImageMap =
                  controller.getDownloadedInlineImageMap();
              webViewController.changeAllDownloadedInlineImageToLocalUrl(downloadedInlineImageMap);
              createWebPrintJob(webViewController.getWebView());
              // The WebView is taken out of the container right after its print adapter has been
              // created and the job started.
              printContainer.removeAllViews();
            }

            private void createWebPrintJob(WebView webView) {
              // Get a PrintManager instance
              Activity activity = getActivity();
              PrintManager printManager = (PrintManager) activity
                  .getSystemService(Context.PRINT_SERVICE);

              // Get a print adapter instance
              String jobName = getString(R.string.app_name);
              PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

              // Create a print job with name and adapter instance
              printManager.print(jobName, printAdapter,
                  new PrintAttributes.Builder().build());
            }
          });
    }

    // Leaves or moves on only when this is the last message of its kind in a schedule-send view.
    // Example: count 1 there leaves after the cancel; count 2 stays.
    private void cancelScheduleSend(Message message)  {
      ActionHelper.ActionCallback leaveCallback = null;
      MessageThreadPreview messageThreadPreview = getMessageThreadPreview();
      if (messageThreadPreview != null &&
          messageThreadPreview.getTargetTypeMessageCount(mDataSourceInfo) == 1 &&
          mDataSourceInfo.isForScheduleSend()) {
        leaveCallback = getLeaveOrNextCallback(true);
      }

      ActionHelper.ActionCallback finalLeaveCallback = leaveCallback;
      mActionHelper.cancelScheduleSend(message,
          () -> {
            if (finalLeaveCallback != null) {
              mOpenNextHelper.setJustDeleteSingleMessage(true);
              finalLeaveCallback.run(true, null, null);
            }
            return Unit.INSTANCE;
          });
    }

    // For the last message of its kind in a view that is neither drafts nor schedule-send, the
    // delete leaves or opens the next thread straight after the action is queued, without waiting
    // for it to sync.
    private void deleteMessage(Message message) {
      if (message == null) {
        return;
      }

      // Stops without deleting when the message is not editable; checkEditPermission shows the
      // alert itself.
      if (!checkEditPermission(message.getId())) {
        return;
      }

      MessageDeleteAction action = MessageDeleteAction.generateInstance(message);
      action.enableUndo(R.string.delete_mail);

      ActionHelper.ActionCallback leaveCallback = null;
      MessageThreadPreview messageThreadPreview = getMessageThreadPreview();
      if (messageThreadPreview != null &&
          messageThreadPreview.getTargetTypeMessageCount(mDataSourceInfo) == 1 &&
          ! mDataSourceInfo.isForDraft() && ! mDataSourceInfo.isForScheduleSend()) {

        String actionAfterMailOperating = PreferenceUtilities.getLeaveOrNextAfterAction();
        boolean goNext = "open_next".equals(actionAfterMailOperating);
        // When the preference is to open the next thread, an undo also needs the UI updated.
        action.setNeedUiUpdateForUndo(goNext);
        leaveCallback = getLeaveOrNextCallback(true);
      }

      // The action is queued before leaving, so the delete is not lost when the page goes away.
      mCacheManager.applySyncAction(action);

      if (leaveCallback != null) {
        mOpenNextHelper.setJustDeleteSingleMessage(true);
        leaveCallback.run(true, null, null);
      }
    }

    // Returns false without an alert when the fragment is detached.
    private boolean checkEditPermission(long serverId) {
      Context context = getContext();
      if (context == null) {
        return false;
      }
      boolean allow = MessageUtils.queryEditable(context, serverId);
      if (!allow) {
        AlertUtil.showAlertForNoEditPermission(getActivity());
      }
      return allow;
    }

    // In a drafts view, discarding the last draft leaves or opens the next thread after the
    // discard is queued.
    private void discardDraft(MessageBase message) {
      SyncAction action = DraftDiscardAction.generateInstance(message);
      ActionHelper.ActionCallback leaveCallback = null;
      MessageThreadPreview messageThreadPreview = getMessageThreadPreview();
      if (messageThreadPreview != null &&
          messageThreadPreview.getTargetTypeMessageCount(mDataSourceInfo) == 1 &&
          mDataSourceInfo.isForDraft()
          ) {

        leaveCallback = getLeaveOrNextCallback(true);
      }
      mCacheManager.applySyncAction(action);
      if (leaveCallback != null) {
        mOpenNextHelper.setJustDeleteSingleMessage(true);
        leaveCallback.run(true, null, null);
      }
    }
  };

  private void notifyOnReplyAll(long messageId) {
    notifyOnCompose(CompositionInfo.generateInstanceForReplyAll(messageId));
    FirebaseEventUtil.logMsgReplyAll();
  }

  private void notifyOnReply(long messageId) {
    notifyOnCompose(CompositionInfo.generateInstanceForReply(messageId));
    FirebaseEventUtil.logMsgReply();
  }

  private void notifyOnForward(long messageId) {
    notifyOnCompose(CompositionInfo.generateInstanceForForward(messageId));
  }

  /**
   * Hands the composition to the host with the data source and quota state; ignored after
   * onDetach.
   */
  private void notifyOnCompose(CompositionInfo info) {
    SynoLog.i(LOG_TAG, "notifyOnCompose");
    if (mCallbacks != null) {
      mCallbacks.onReplyForward(info, mDataSourceInfo, mIsQuotaFull);
    }
  }

  /**
   * Returns a Single that resolves to whether the user picked an attachment source. When a source
   * is picked, the full composer opens with an attachment action built from it. A new chooser
   * disposes the previous chooser's subscription first.
   */
  private Single<Boolean> notifyComposeWithAttachment(boolean isInline, final CompositionInfo info) {
    SingleSubject<Boolean> result = SingleSubject.create();
    Context context = requireContext();
    if (mDisposableAttachmentSource != null) {
      mDisposableAttachmentSource.dispose();
    }
    // An empty option means the chooser was dismissed, which resolves the result as false without
    // composing.
    mDisposableAttachmentSource = AttachmentUploadHelper.showAttachmentOption(context, isInline).subscribe(sourceOption -> {
      AttachmentUploadHelper.UploadSource source = sourceOption.get();
      boolean withSource = source != null;
      result.onSuccess(withSource);
      if (withSource) {
        info.setQuickToFullAction(new QuickToFullAction.Attachment(source));
        notifyOnCompose(info);
      }
    });
    return result;
  }

  private void notifyOnOpenDraft(long messageId) {
    SynoLog.i(LOG_TAG, "notifyOnOpenDraft messageId: " + messageId);
    if (mCallbacks != null) {
      mCallbacks.onOpenDraft(messageId, mDataSourceInfo, mIsQuotaFull);
    }
  }

  private void notifyOnLoadFullContent(long messageId) {
    SynoLog.i(LOG_TAG, "notifyOnLoadFullContent");
    if (mCallbacks != null) {
      mCallbacks.onLoadFullContent(messageId, mDataSourceInfo, mEnabledViewInLightTheme);
    }
  }

  private void composeQuickComposeContent(boolean toSend) {
    composeQuickComposeContent(toSend, ApiDraft.NO_SCHEDULE_TIME);
  }

  /**
   * Saves the quick reply as a draft (toSend false) or sends it, with scheduleTime for a scheduled
   * send.
   */
  private void composeQuickComposeContent(final boolean toSend, int scheduleTime) {
    // Clears the restore text of every thread, not only this one, since the content is handled
    // from here on.
    mTempQuickComposeContent.clear();

    // Without a view there is no composer to read, so nothing is saved.
    if (isWithoutView()) return;

    QuickComposeLayout quickCompose = getQuickComposeLayout();
    // An empty composer is reset and the sticker flag lowered, so onPause may destroy the loader.
    if (!quickCompose.isWithContent()) {
      mSubjectStickerIsUsing.onNext(false);
      quickCompose.reset();
      return;
    }
    // Content without a message to reply to is left in the composer unsaved.
    if (quickCompose.getBoundMessage() == null) {
      return;
    }
    // Both busy flags are raised before the content is taken out; the helper receives the same
    // subjects.
    mSubjectStickerIsUsing.onNext(true);
    mSubjectWebViewIsUsing.onNext(true);
    if (!toSend) {
      AppStateManager.getInstance().setAsSavingDraft(true);
    }

    quickCompose.getComposeDataThenReset(data -> {
      // Waits until the reply template is prepared; take(1) limits this to one save per call even
      // though the BehaviorSubject replays its latest value.
      mSubjectApplyMessageForCompose.filter(isPrepared -> isPrepared).take(1).subscribe(isPrepared ->
          mQuickComposeHelper.composeQuickComposeContent(data,
                                                         toSend,
                                                         scheduleTime,
                                                         mSubjectStickerIsUsing,
                                                         mSubjectWebViewIsUsing));
      return Unit.INSTANCE;
    });
  }

  private void collapseAll() {
    mMultipleMessageViewAdapter.collapseAll();
  }

  private void toggleDarkTheme() {
    mMultipleMessageViewAdapter.toggleDarkTheme();
  }

  private void notifyEmptyThreadWithMessage() {
    String message = getString(R.string.error_mail_not_exist);
    notifyToLeave(message);
  }

  protected void notifyEmptyThread() {
    notifyToLeave(null);
  }

  /**
   * Leaves at most once: the observer waits for the page to be showing and then runs
   * LeaveObserver. getViewLifecycleOwner requires a view at the time of the call.
   */
  private void notifyToLeave(String message) {
    // A second request while one is pending is ignored, along with its message.
    if (mLeaveObserver != null) return;
    mLeaveObserver = new LeaveObserver(message);

    LiveData<Boolean> showingLiveData =
        LiveDataExt.filter(mLiveDataIsShowing, isShowing -> isShowing);
    mLeaveObserver.source = showingLiveData;
    showingLiveData.observe(getViewLifecycleOwner(),
            mLeaveObserver);
  }

  private void setAsRead() {
    applyAction(ActionHelper.Action.SetAsRead, false);
  }

  /**
   * Flips the whole thread's star through a sync action; does nothing without a thread.
   */
  private void toggleStar() {
    MessageThreadPreview preview = getMessageThreadPreview();
    if (preview == null) {
      return;
    }
    SyncAction action = MessageSetStarAction.generateInstance(preview, !preview.isStarred());
    mCacheManager.applySyncAction(action);
  }

  private void chooseLabel() {
    applyAction(ActionHelper.Action.ApplyLabel, false);
  }

  /**
   * Fades the progress overlay over 200 ms, from alpha 0 to 1 when showing and from 1 to 0 when
   * hiding.
   */
  private void showProgressBar(boolean show) {
    final float startingAlpha = show ? 0.0f : 1.0f;
    final float endingAlpha = show ? 1.0f : 0.0f;

    AlphaAnimation animation = new AlphaAnimation(startingAlpha, endingAlpha);
    animation.setDuration(200L);
    final View progressBarHolder = getProgressBarHolder();
    progressBarHolder.setAnimation(animation);
    progressBarHolder.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Does nothing until setAsShow has given a toolbar; after that, menu clicks go to
   * onToolbarItemSelected.
   */
  private void setupToolbar() {
    Toolbar toolbar = mToolbar;
    if (toolbar == null) return;

    ToolbarUtil.setTag(toolbar, mToolbarTag);
    onPrepareToolbarMenu(toolbar.getMenu());

    toolbar.setOnMenuItemClickListener(item ->
        onToolbarItemSelected(item));
  }

  private void setupTitle() {
  }

  /**
   * Skips when not added or when the toolbar has been released by setAsLeave.
   */
  private void invalidateToolbarMenu() {
    if (!isAdded() || mToolbar == null) return;

    final Menu menu = mToolbar.getMenu();
    onPrepareToolbarMenu(menu);
  }

  /**
   * Sets the visibility of the thread actions, then of the collapse-all and dark-theme items when
   * the current menu contains them.
   */
  private void onPrepareToolbarMenu(final Menu menu) {
    updateToolbarMenu(menu);

    // Example: two non-draft messages show collapse all; a single message and a draft hide it.
    if (menu.findItem(R.id.menu_item_collapse_all) != null) {
      final MessageThreadPreview thread = getMessageThreadPreview();
      // the menu item is shown if there are more than one non-draft messages.
      final boolean visible = thread != null && thread.getNonDraftCount() > 1;
      menu.findItem(R.id.menu_item_collapse_all).setVisible(visible);
    }

    // The dark-theme item appears only while the system is in night mode; its title is then
    // refreshed.
    if (menu.findItem(R.id.menu_item_toggle_dark_theme) != null) {
      final int mode = mToolbar.getResources().getConfiguration().uiMode
          & Configuration.UI_MODE_NIGHT_MASK;
      final boolean isDarkTheme = mode == Configuration.UI_MODE_NIGHT_YES;

      if (isDarkTheme) {
        updateToggleDarkThemeItemTitle();
      } else {
        menu.findItem(R.id.menu_item_toggle_dark_theme).setVisible(false);
      }
    }
  }

  /**
   * Every click is logged to analytics first. Items not handled here map to an ActionHelper
   * action, and isMenuItemInMore decides whether the open-next delay applies.
   */
  private boolean onToolbarItemSelected(final MenuItem item) {
    int id = item.getItemId();
    FirebaseEventUtil.logMessageListAction(
        ActionHelper.getUdcActionFromMenuActionId(item.getItemId()));

    if (id == R.id.menu_item_collapse_all) {
      collapseAll();
      return true;

    } else if (id == R.id.menu_item_toggle_dark_theme) {
      mEnabledViewInLightTheme = !mEnabledViewInLightTheme;
      updateToggleDarkThemeItemTitle();
      toggleDarkTheme();
      return true;

    } else if (id == R.id.menu_item_create_date_event) {
      createDateEventFromSubject();
      return true;

    } else {
      applyAction(ActionHelper.getActionFromMenuActionId(id), isMenuItemInMore(id));
      return true;
    }
  }

  /**
   * The title offers the other theme: light view on gives the view-in-dark text. It is posted so
   * it applies after the current menu handling.
   */
  private void updateToggleDarkThemeItemTitle() {
    MenuItem darkMode = mToolbar.getMenu().findItem(R.id.menu_item_toggle_dark_theme);
    if (darkMode != null) {
      final int titleRes = mEnabledViewInLightTheme ?
          R.string.view_in_dark_theme : R.string.view_in_light_theme;
      mHandler.post(() -> darkMode.setTitle(titleRes));
    }
  }

  /**
   * Parses a date from the subject. The callback adds the last non-draft message's plain text and
   * opens the calendar editor only when hosted by MainActivity.
   */
  private void createDateEventFromSubject() {
    final MessageThreadPreview threadPreview = getMessageThreadPreview();
    if (threadPreview == null) {
      return;
    }
    TextDateParser.createDateEvent(
        getContext(),
        threadPreview.getSubject(),
        dateEvent -> {
          FragmentActivity activity = getActivity();
          Message message = mMultipleMessageViewAdapter.getLastNonDraftMessage();
          String plainText = Message.getMessagePlainSafely(message);
          String rfcMessageId = Message.getMessageRfcIdSafely(message);
          if (activity instanceof MainActivity) {
            dateEvent.addDescription(plainText);
            ((MainActivity) activity).openCalendarEventEditFragment(
                dateEvent,
                rfcMessageId,
                FireBaseEvent.CalendarEventEditEntry.MENU_BUTTON);
          }
        }
    );
  }

  /**
   * Applies one action to this thread. Actions that always leave in this data source get a
   * leave-or-next callback with an alert, ones that may leave get one without, and others get
   * none. The 200 ms delay applies only when opening next, a callback exists, no option dialog is
   * shown and the item was in the overflow; otherwise the delay is 0.
   */
  private void applyAction(ActionHelper.Action action, boolean isActionFromMenu) {
    MessageThreadPreview messageThreadPreview = getMessageThreadPreview();
    if (messageThreadPreview == null) return;

    List<MessageThreadPreview> messageThreadPreviewList = new ArrayList<>();
    messageThreadPreviewList.add(messageThreadPreview);

    String actionAfterMailOperating = PreferenceUtilities.getLeaveOrNextAfterAction();
    boolean openNext = "open_next".equals(actionAfterMailOperating);

    ActionHelper.ActionCallback leaveOrGoCallback = null;
    // Example: an action that always leaves, from the overflow with open_next and no dialog, runs
    // after 200 ms; from a visible toolbar button it runs at once.
    if (action.isAlwaysLeaveThreadAfterAction(mDataSourceInfo)) {
      leaveOrGoCallback = getLeaveOrNextCallback(true);
    } else if (action.isPossibleLeaveThreadAfterAction()) {
      leaveOrGoCallback = getLeaveOrNextCallback(false);
    }

    boolean showDialog = action.isWithOptionDialog(messageThreadPreview.isWithSchedule());
    long delayMs = openNext && leaveOrGoCallback != null &&
                   !showDialog && isActionFromMenu ?
                   TOOLBAR_MENU_ACTION_DELAY_MS : 0L;
    ActionHelper.ActionCallback finalLeaveOrGoCallback = leaveOrGoCallback;
    mHandler.postDelayed(() -> mActionHelper.applyAction(action,
        messageThreadPreviewList, finalLeaveOrGoCallback, openNext), delayMs);
  }

  /**
   * Copies the personalised toolbar list before the membership check.
   */
  private boolean isMenuItemInMore(int id) {
    List<PersonalizeToolbarHelper.Item> personalizedMenuList = new ArrayList<>();
    personalizedMenuList.addAll(PreferenceUtilities.getPersonalizeToolbar());
    return PersonalizeToolbarHelper.isMenuItemInMore(id, personalizedMenuList);
  }

  /**
   * Records needToShowAlert as the marked-removed state when created. On success the callback may
   * stay, leave or open the next thread; on failure it clears the mark.
   */
  private ActionHelper.ActionCallback getLeaveOrNextCallback(final boolean needToShowAlert) {
    // Set before the action runs, so an empty-thread event during the action sees the mark and
    // does not leave early.
    mOpenNextHelper.setMarkAsRemoved(needToShowAlert);
    return (isSucceed, action, targetMailboxId) -> {
      if (isSucceed) {
        mOpenNextHelper.setJustRemoveLabel(action == ActionHelper.Action.ApplyLabel);
        final boolean usingArchivedMailbox =
            action == ActionHelper.Action.MoveToArchive;
        if (usingArchivedMailbox) {
          // Archive is checked against its mailbox id in the focus test below.
          targetMailboxId = MailboxInfo.ARCHIVE_ID;
        }
        // After a move or archive the page stays when the current view would still list the
        // thread: focus on all mailboxes, focus on the target mailbox, or a starred view.
        if (action == ActionHelper.Action.MoveToMailbox ||
            action == ActionHelper.Action.MoveToArchive) {
          if (mDataSourceInfo.isFocusOnMailbox(MailboxInfo.ALL_MAILBOX_ID)) {
            return;
          }
          if (targetMailboxId != null &&
              mDataSourceInfo.isFocusOnMailbox(targetMailboxId)) {
            return;
          }
          if (mDataSourceInfo.isCurrentWithStar()) {
            return;
          }
        }
        // Marked before leaving, so leaveOnEmptyThread, called when the thread empties, does not
        // leave a second time.
        mOpenNextHelper.setMarkAsRemoved(true);
        leaveOrGoNext();
      } else {
        mOpenNextHelper.setMarkAsRemoved(false);
      }
    };
  }

  /**
   * Leaves only while the page is showing and no action has already marked the thread removed.
   */
  private void leaveOnEmptyThread() {
    if (!isShowing()) {
      return;
    }
    // When an action has marked the thread removed, that action's callback decides whether to
    // leave instead.
    if (!mOpenNextHelper.getMarkAsRemoved()) {
      mOpenNextHelper.setLeaved(true);
      notifyEmptyThread();
    }
  }

  /**
   * Ignored while not showing. With open_next it saves the draft and completes the go-next signal;
   * otherwise it records the leave and leaves without a message.
   */
  private void leaveOrGoNext() {
    if (!isShowing()) {
      return;
    }
    String actionAfterMailOperating = PreferenceUtilities.getLeaveOrNextAfterAction();
    boolean openNext = "open_next".equals(actionAfterMailOperating);
    if (openNext) {
      // Store the quick compose content before going to the next thread.
      composeQuickComposeContent(false);
      mSubjectOnGoNextThread.onComplete();
    } else {
      mOpenNextHelper.setLeaved(true);
      notifyEmptyThread();
    }
  }

  /**
   * Every item is looked up by id and must exist in the inflated menu; without a thread every
   * thread action is hidden.
   */
  private void updateToolbarMenu(Menu menu) {
    MenuItem markAsUnreadItem = menu.findItem(R.id.menu_item_unread);
    MenuItem markAsReadItem = menu.findItem(R.id.menu_item_read);
    MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);
    MenuItem deleteForeverItem = menu.findItem(R.id.menu_item_delete_forever);
    MenuItem discardDraftItem = menu.findItem(R.id.menu_item_discard_draft);
    MenuItem archiveItem = menu.findItem(R.id.menu_item_archive);
    MenuItem moveToMailboxItem = menu.findItem(R.id.menu_item_move_to_mailbox);
    MenuItem removeCurrentLabelItem = menu.findItem(R.id.menu_item_remove_current_label);
    MenuItem labelItem = menu.findItem(R.id.menu_item_label);
    MenuItem reportSpamItem = menu.findItem(R.id.menu_item_spam);
    MenuItem reportNotSpamItem = menu.findItem(R.id.menu_item_not_spam);

    MessageThreadPreview messageThreadPreview = getMessageThreadPreview();
    // Read and unread are mutually exclusive through mThreadUnread; the rest follow the data
    // source's rules.
    if (messageThreadPreview != null) {
      markAsUnreadItem.setVisible(!mThreadUnread);
      markAsReadItem.setVisible(mThreadUnread);
      deleteItem.setVisible(!mDataSourceInfo.isForTrashOrJunk() && !mDataSourceInfo.isForDraft() && mDataSourceInfo.isWithActionDelete());
      deleteForeverItem.setVisible(mDataSourceInfo.isForTrashOrJunk());
      discardDraftItem.setVisible(mDataSourceInfo.isForDraft());
      archiveItem.setVisible(mDataSourceInfo.isWithActionArchive(mMailboxManager));
      moveToMailboxItem.setVisible(mDataSourceInfo.isWithActionMoveToMailbox());
      removeCurrentLabelItem.setVisible(mDataSourceInfo.isWithActionRemoveCurrentLabel());
      labelItem.setVisible(true);
      reportSpamItem.setVisible(mDataSourceInfo.isWithActionSpam());
      reportNotSpamItem.setVisible(mDataSourceInfo.isWithActionNotSpam());
    } else {
      markAsUnreadItem.setVisible(false);
      markAsReadItem.setVisible(false);
      deleteItem.setVisible(false);
      deleteForeverItem.setVisible(false);
      discardDraftItem.setVisible(false);
      archiveItem.setVisible(false);
      moveToMailboxItem.setVisible(false);
      removeCurrentLabelItem.setVisible(false);
      labelItem.setVisible(false);
      reportSpamItem.setVisible(false);
      reportNotSpamItem.setVisible(false);
    }
  }

  /**
   * Sends the quick reply at the chosen schedule time.
   */
  @Override
  public void onScheduleSend(int scheduleSendTime) {
    composeQuickComposeContent(true, scheduleSendTime);
  }

  /**
   * Snapshot of one combined emission: the current thread and whether a view exists.
   */
  private static class DataViewStatus {
    private MessageThreadPreview mThread;
    private boolean mIsWithView;

    DataViewStatus(MessageThreadPreview thread, boolean isWithView) {
      mThread = thread;
      mIsWithView = isWithView;
    }

    public MessageThreadPreview getThread() {
      return mThread;
    }

    /**
     * Ready needs both a view and a non-null thread.
     */
    public boolean isDataViewReady() {
      return mIsWithView && mThread != null;
    }

    /**
     * Returns the same value as toShowContentEmpty.
     */
    public boolean toShowContent() {
      return toShowContentEmpty();
    }

    public boolean toShowContentEmpty() {
      return isDataViewReady() && mThread.getTotalCount() <= 0;
    }
  }

  /**
   * params[0] is the id collection and params[1] the observer. It starts one single-message task
   * per id, blocks until each has reported, then returns the messages that were found; failed ids
   * are simply absent.
   */
  private static class LoadMultiMessageTask extends AsyncTask<Object, Void, Map<Long, Message>> {
    private boolean isToTryTruncated;
    private DataSetManager dataSetManager;
    private SingleObserver<Map<Long, Message>> observerMessages;
    private Set<AsyncTask> tasks = new HashSet<>();

    private LoadMultiMessageTask(DataSetManager dataSetManager, boolean isToTryTruncated) {
      this.dataSetManager = dataSetManager;
      this.isToTryTruncated = isToTryTruncated;
    }

    @Override
    protected Map<Long, Message> doInBackground(Object... params) {
      Collection<Long> ids = (Collection<Long>) params[0];
      observerMessages = (SingleObserver<Map<Long, Message>>) params[1];
      Map<Long, Message> map = new HashMap<>();

      // The count equals the number of ids and both success and error count down, so the wait ends
      // once every id has reported. An empty collection gives a count of 0, so the wait returns at
      // once with an empty map.
      CountDownLatch countDownLatch = new CountDownLatch(ids.size());

      for (Long messageId : ids) {
        Object[] arguments = new Object[]{messageId,
            SingleSubject.create()};
        LoadSingleMessageTask task = new LoadSingleMessageTask(dataSetManager, isToTryTruncated);
        task.executeOnExecutor(sExecutorForLoadingSingleMessage, arguments);
        // Kept so onCancelled can cancel the child tasks.
        tasks.add(task);
        ((SingleSubject) arguments[1]).subscribe(message -> {
          // Callbacks run on single-message pool threads, so writes to the shared map are
          // synchronized. SingleSubject keeps its result, so subscribing after a task has already
          // finished still delivers it.
          synchronized (map) {
            map.put(messageId, (Message) message);
          }
          countDownLatch.countDown();
        }, e -> {
          countDownLatch.countDown();
        });
      }

      try {
        // An interrupt, as from cancel(true), ends the wait early; the task is then cancelled, so
        // onPostExecute does not run.
        countDownLatch.await();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return map;
    }

    @Override
    protected void onPostExecute(Map<Long, Message> result) {
      super.onPostExecute(result);
      // Runs on the main thread; observerMessages was assigned in doInBackground before any result
      // exists.
      observerMessages.onSuccess(result);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Cancels the per-message tasks started so far.
      for (AsyncTask task : tasks) {
        task.cancel(true);
      }
    }
  }

  /**
   * Loads one message and reports it through the observer passed as params[1], on the background
   * thread; onPostExecute is left empty because the observer carries the result.
   */
  private static class LoadSingleMessageTask extends AsyncTask<Object, Void, Message> {
    private boolean isToTryTruncated;
    private DataSetManager dataSetManager;

    private LoadSingleMessageTask(DataSetManager dataSetManager, boolean isToTryTruncated) {
      this.dataSetManager = dataSetManager;
      this.isToTryTruncated = isToTryTruncated;
    }

    @Override
    protected Message doInBackground(Object... params) {
      long messageId = (Long) params[0];
      SingleObserver<Message> observer = (SingleObserver<Message>) params[1];
      // A null result is reported as LoadMessageFailedException, which the multi-message task
      // counts as done without adding an entry.
      Message message = dataSetManager.queryMessage(messageId, isToTryTruncated);
      if (message != null) {
        observer.onSuccess(message);
      } else {
        observer.onError(new LoadMessageFailedException());
      }
      return message;
    }

    @Override
    protected void onPostExecute(Message result) {
    }
  }

  /**
   * Marks a single message that could not be loaded.
   */
  private static class LoadMessageFailedException extends Exception {
  }

  /**
   * Implemented by a parent fragment found by getCallbacks; every call passes this page's data
   * source.
   */
  public interface Callbacks {
    void onReplyForward(CompositionInfo info, DataSourceInfo dataSourceInfo, boolean isQuotaFull);

    void onOpenDraft(long messageId, DataSourceInfo dataSourceInfo, boolean isQuotaFull);

    void onLoadFullContent(long messageId, DataSourceInfo dataSourceInfo,
                           boolean enabledViewInLightTheme);

    void onLeaveThread();
  }

  /**
   * Runs once, on the first true from the filtered showing stream: it removes itself, saves the
   * quick reply, tells the host, completes mSubjectOnLeave, and shows the optional message.
   */
  private final class LeaveObserver implements Observer<Boolean> {
    private final String message;
    private LiveData<Boolean> source;

    LeaveObserver(String message) {
      this.message = message;
    }

    @Override
    public void onChanged(Boolean isShowing) {
      // Removing itself first makes sure the leave steps run only once.
      source.removeObserver(this);
      SynoLog.i(LOG_TAG, "notifyToLeave");
      composeQuickComposeContent(false);
      if (mCallbacks != null) {
        mCallbacks.onLeaveThread();
      }
      mSubjectOnLeave.onComplete();

      if (message != null) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Personalize Toolbar
  ///////////////////////////////////////////////////////////////////////////
  private void registerPersonalizeToolbarEventBus() {
    // Registration happens only in the two-column layout; unregistering uses the same check.
    if (MainActivity.isTwoColumns) {
      PersonalizeToolbarHelper.eventBus.register(this);
    }
  }

  private void unregisterPersonalizeToolbarEventBus() {
    if (MainActivity.isTwoColumns) {
      PersonalizeToolbarHelper.eventBus.unregister(this);
      // Sticky events are removed so a stale toolbar change is not replayed on the next
      // registration.
      PersonalizeToolbarHelper.eventBus.removeAllStickyEvents();
    }
  }

  /**
   * Sticky, so a change posted while the page was paused arrives on registration; it is removed
   * after handling so it is not applied again.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPersonalizeToolbarChanged(PersonalizeToolbarChangeEvent event) {
    if (mToolbar != null) {
      ToolbarUtil.clearMenuIfNecessary(mToolbar, mToolbarTag);
      PersonalizeToolbarHelper.inflatePersonalizedMenu(mToolbar, event.getList());
      invalidateToolbarMenu();
    }
    // Removed even when no toolbar is held, so the change is not redelivered.
    PersonalizeToolbarHelper.eventBus.removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageReadChangedEvent(MessageReadChangedEvent event) {
    MessageThreadPreview thread = getMessageThreadPreview();
    if (thread == null) {
      return;
    }
    // The read state changes only when the event shares at least one message id with this thread.
    boolean isReadEvent = event.isRead();
    Set<Long> eventIds = new HashSet<>(event.getMessageIds());
    Set<Long> messageIds = new HashSet<>(
        Collections2.transform(thread.getMessageList(), message -> message.getId()));
    // Example: thread ids 1, 2 and 3 and a read event for 3 and 8 leave id 3, so mThreadUnread
    // becomes false.
    messageIds.retainAll(eventIds);
    if (!messageIds.isEmpty()) {
      mThreadUnread = !isReadEvent;
      invalidateToolbarMenu();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onThreadChangedEvent(ThreadChangedEvent event) {
    // Events for other threads are ignored; for this thread a changed summary time may trigger a
    // new fetch.
    MessageThreadPreview newThread = event.getThread();
    long newThreadId = newThread.getId();
    if (mThreadId != newThreadId) {
      return;
    }
    updateAISummaryIfNeeded(newThread.getAiSummaryGeneratedTime());
  }

  /**
   * Completes once, when LeaveObserver runs.
   */
  public Completable getCompletableOnLeave() {
    return mSubjectOnLeave;
  }

  /**
   * Completes when leaveOrGoNext chooses to open the next thread.
   */
  public Completable getCompletableOnGoNextThread() {
    return mSubjectOnGoNextThread;
  }
}
