/*
 * Shows a mail message header that switches between a collapsed and an expanded layout, with a
 * preview view that can replace both. Two PublishSubjects drive it, one for the expanded flag and
 * one for the preview status; combineLatest derives which of the three views is visible, and
 * onFinishInflate subscribes these streams to view visibility and to the name icon's progress.
 * Callers supply a config, a preview status stream and a message: setMessage fills the sender,
 * time, indicators and recipients in both holders, while clicks in the holders come back through
 * the inner bindings to the single EventListener. When a sender not found in contacts or sent mail
 * has a display name containing an address that differs from the real one, the header expands and
 * shows warning labels.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.providers.util.MessageUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailInfoLayout extends FrameLayout {

    /**
     * Holds the data source info that setMessageBase passes to MessageUtils when deciding whether
     * to show the non-share icon.
     */
    public static class MailInfoConfig {
        private final DataSourceInfo mDataSourceInfo;

        public MailInfoConfig(DataSourceInfo sourceInfo) {
            mDataSourceInfo = sourceInfo;
        }

        DataSourceInfo getDataSourceInfo() {
            return mDataSourceInfo; }
    }

    /**
     * Show and ShowWithLoading both display the preview and hide both header layouts; only
     * ShowWithLoading also turns on the name icon's progress, and Hide reveals whichever header
     * layout the expanded flag selects.
     */
    public enum ShowPreviewStatus {
        Show,
        ShowWithLoading,
        Hide,
    }

    /**
     * Holders for the views inside the collapsed and expanded layouts; they are bound to those
     * layouts in onFinishInflate, and each setter updates both so that switching layouts shows the
     * same data.
     */
    private final CollapsedViewBinding mCollapsedViewBinding = new CollapsedViewBinding();
    private final ExpandedViewBinding mExpandedViewBinding = new ExpandedViewBinding();

    @BindView(R.id.mail_info_collapsed) View mCollapsedLayout;
    @BindView(R.id.mail_info_expanded) View mExpandedLayout;
    @BindView(R.id.mail_info_preview) MailInfoPreviewView mMailInfoPreview;
    @BindView(R.id.cvp_name) NameIconWithProgressView mNameIconWithProgressView;
    /**
     * Side length of the square touch area given to each action icon by the layout-change
     * listeners.
     */
    @BindDimen(R.dimen.mail_info__touch_delegate__action_size) int mActionSize;

    /**
     * Subscription to the caller's preview status stream, kept so a new stream can replace the old
     * one.
     */
    private Disposable mDisposableShowPreviewStatus;
    private EventListener mEventListener;
    private Message mMessage;
    /**
     * PublishSubjects do not replay, so values pushed before a subscriber attaches are lost; this
     * is why setExpanded(false) runs at the end of onFinishInflate, after the subscriptions.
     */
    private Subject<Boolean> mSubjectExpanded = PublishSubject.create();
    private Subject<ShowPreviewStatus> mSubjectShowPreviewStatus = PublishSubject.create();

    private Observable<Boolean> mObservableShowPreview = mSubjectShowPreviewStatus
            .map(new Function<ShowPreviewStatus, Boolean>() {
                @Override
                public Boolean apply(ShowPreviewStatus status) throws Exception {
                    return status == ShowPreviewStatus.Show || status == ShowPreviewStatus.ShowWithLoading;
                }
            });
    private Observable<Boolean> mObservableShowLoading = mSubjectShowPreviewStatus
            .map(new Function<ShowPreviewStatus, Boolean>() {
                @Override
                public Boolean apply(ShowPreviewStatus status) throws Exception {
                    return status == ShowPreviewStatus.ShowWithLoading;
                }
            });

    /**
     * combineLatest emits only after both the preview stream and the expanded flag have emitted,
     * so until the first preview status arrives both header layouts keep their inflated
     * visibility. Example: status Hide with expanded true makes the expanded layout VISIBLE and
     * the collapsed one GONE; a Show status makes both GONE.
     */
    private Observable<Boolean> mObservableShowExpanded = Observable.combineLatest(
            mObservableShowPreview,
            mSubjectExpanded,
            new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean preview, Boolean expand) throws Exception {
                    return (!preview) && expand;
                }
            });
    private Observable<Boolean> mObservableShowCollapsed = Observable.combineLatest(
            mObservableShowPreview,
            mSubjectExpanded,
            new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean preview, Boolean expand) throws Exception {
                    return (!preview) && (!expand);
                }
            });

    private MailInfoConfig mConfig;

    /**
     * Receives the header's user actions; at most one listener is held, and clicks are dropped
     * while none is set.
     */
    public interface EventListener {
        void onClickFrom(EmailAddress fromEmail);
        void onClickRecipient(List<EmailAddress> recipients);
        void onClickReply();
        void onClickMoreAction(View anchor);
    }

    public MailInfoLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public MailInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MailInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Binding this view first fills mCollapsedLayout and mExpandedLayout, which the next two calls
     * need as the roots for the inner holders.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        ButterKnife.bind(mCollapsedViewBinding, mCollapsedLayout);
        ButterKnife.bind(mExpandedViewBinding, mExpandedLayout);

        mCollapsedLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {
                // Recomputed on every layout pass from the layout's right and top edges. With
                // right 1080 and mActionSize 48, reply gets x from 984 to 1032 and more-action
                // gets 1032 to 1080, each 48 tall starting at top.
                final Rect delegateAreaReplyImage = new Rect(
                        right - mActionSize * 2,
                        top,
                        right - mActionSize,
                        top + mActionSize);
                final Rect delegateAreaMoreActionImage = new Rect(
                        right - mActionSize,
                        top,
                        right,
                        top + mActionSize);
                // A view holds only one TouchDelegate, so both icon areas go through one composite
                // that forwards each touch to both.
                TouchDelegateComposite composite = new TouchDelegateComposite(mCollapsedViewBinding.imageReply);
                composite.addDelegate(new TouchDelegate(delegateAreaReplyImage, mCollapsedViewBinding.imageReply));
                composite.addDelegate(new TouchDelegate(delegateAreaMoreActionImage, mCollapsedViewBinding.imageMoreAction));
                mCollapsedLayout.setTouchDelegate(composite);
            }
        });

        mExpandedLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {
                final Rect delegateAreaReplyImage = new Rect(
                        right - mActionSize * 2,
                        top,
                        right - mActionSize,
                        top + mActionSize);
                final Rect delegateAreaMoreActionImage = new Rect(
                        right - mActionSize,
                        top,
                        right,
                        top + mActionSize);
                // Same arrangement as the collapsed layout, using the expanded holder's icons.
                TouchDelegateComposite composite = new TouchDelegateComposite(mExpandedViewBinding.imageReply);
                composite.addDelegate(new TouchDelegate(delegateAreaReplyImage, mExpandedViewBinding.imageReply));
                composite.addDelegate(new TouchDelegate(delegateAreaMoreActionImage, mExpandedViewBinding.imageMoreAction));
                mExpandedLayout.setTouchDelegate(composite);
            }
        });


        mObservableShowPreview.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {
                mMailInfoPreview.setVisibility(value ? VISIBLE : GONE);
            }
        });
        mObservableShowExpanded.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {
                mExpandedLayout.setVisibility(value ? VISIBLE : GONE);
            }
        });
        mObservableShowCollapsed.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {
                mCollapsedLayout.setVisibility(value ? VISIBLE : GONE);
            }
        });

        // Drives the progress shown around the sender's name icon; the value is true only for
        // ShowWithLoading.
        mObservableShowLoading.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {
                mNameIconWithProgressView.showLoad(value);
            }
        });

        // Seeds the expanded flag after the subscribers exist, so the combineLatest streams have a
        // value for it; the header starts collapsed.
        setExpanded(false);
    }

    /**
     * Replaces any previous listener; passing null silences the notify methods below.
     */
    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setConfig(MailInfoConfig config) {
        mConfig = config;
    }

    private void notifyOnClickFrom(EmailAddress email) {
        if (mEventListener != null) {
            mEventListener.onClickFrom(email);
        }
    }

    private void notifyOnClickRecipientList(List<EmailAddress> recipients) {
        if (mEventListener != null) {
            mEventListener.onClickRecipient(recipients);
        }
    }

    private void notifyOnClickReply() {
        if (mEventListener != null) {
            mEventListener.onClickReply();
        }
    }

    private void notifyOnClickMoreAction(View anchor) {
        if (mEventListener != null) {
            mEventListener.onClickMoreAction(anchor);
        }
    }

    /**
     * Pushes the flag into the subject; visibility changes only once a preview status has also
     * been seen, because of combineLatest.
     */
    private void setExpanded(boolean expanded) {
        mSubjectExpanded.onNext(expanded);
    }

    /**
     * Minimum time the loading state stays on screen before a Hide is forwarded.
     */
    private static long MIN_PROGRESS_MILLIS = 500;
    /**
     * Disposes any earlier stream's subscription before subscribing to the new one, so only the
     * latest stream feeds the preview state. Show and ShowWithLoading pass straight through; a
     * Hide is held until MIN_PROGRESS_MILLIS have passed since the last ShowWithLoading. Example:
     * ShowWithLoading at 1000 ms and Hide at 1200 ms give d = 300, so the Hide is posted for 1500
     * ms; a Hide at 1700 ms is forwarded at once.
     */
    public void setObservableShowPreviewStatus(Observable<ShowPreviewStatus> obShowPreviewStatus) {
        if (mDisposableShowPreviewStatus != null) {
            mDisposableShowPreviewStatus.dispose();
        }
        mDisposableShowPreviewStatus = obShowPreviewStatus
                .subscribe(new Consumer<ShowPreviewStatus>() {
                    // Time of the last ShowWithLoading for this subscription. Starting at 0 means
                    // a Hide with no earlier loading state is forwarded at once, and a new stream
                    // starts this count over.
                    private long mLastTime = 0;
                    @Override
                    public void accept(final ShowPreviewStatus status) throws Exception {
                        if (status == ShowPreviewStatus.Show) {
                            mSubjectShowPreviewStatus.onNext(status);
                        } else if (status == ShowPreviewStatus.ShowWithLoading) {
                            mLastTime = System.currentTimeMillis();
                            mSubjectShowPreviewStatus.onNext(status);
                        } else if (status == ShowPreviewStatus.Hide) {
                            long now = System.currentTimeMillis();
                            if (now - mLastTime >= MIN_PROGRESS_MILLIS) {
                                mSubjectShowPreviewStatus.onNext(status);
                            } else {
                                long d = MIN_PROGRESS_MILLIS - (now - mLastTime);
                                // Posted on this view's handler, so the delayed Hide is emitted on
                                // the UI thread.
                                MailInfoLayout.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSubjectShowPreviewStatus.onNext(status);
                                    }
                                }, d);
                            }
                        }
                    }
                });
    }

    /**
     * Emits true once Hide reaches the internal subject, which is after any minimum-loading delay,
     * and false for both showing states; like the subject, it replays nothing to late subscribers.
     */
    public Observable<Boolean> getObservableShowingContent() {
        return mSubjectShowPreviewStatus.map(new Function<ShowPreviewStatus, Boolean>() {
            @Override
            public Boolean apply(ShowPreviewStatus status) throws Exception {
                return status == ShowPreviewStatus.Hide;
            }
        });
    }

    public void setObservablePreviewLines(Observable<Integer> obPreviewLines) {
        mMailInfoPreview.setObservablePreviewLines(obPreviewLines);
    }

    /**
     * Pieces of the pattern used by setFrom; each section is one or more characters outside its
     * listed set.
     */
    private static String accountPatternSection = "[^\\\\,;<>@＠:/\\{\\}\\[\\]\\(\\)\"\\s\\.]+";
    private static String domainPatternSection = "[^\\\\,;<>@\uff20:/\\{\\}\\[\\]\\(\\)\"\\s\\.\\$\\*\\+\\?\\^\\|!#%&'=_`~\uff3c\uff0c\uff1b\uff1c\uff1e\uff1a"
            + "\uff0f\uff5b\uff5d\uff3b\uff3d\uff08\uff09\uff02\u3002\uff04\uff0a\uff0b\uff1f\uff3e\uff5c\uff01\uff03\uff05\uff06\uff07\uff1d\uff3f\ufe4d\uff40\uff5e\ufe35\ufe36\ufe37\ufe38\ufe64\ufe65\ufe5b\ufe5c\ufe59\ufe5a\ufe62]+";
    /**
     * Matches address-like text: account sections joined by dots, a character from the at-sign
     * class, then at least two domain sections joined by dots. Domain sections exclude a wider set
     * of characters than account sections.
     */
    private static Pattern mailPattern = Pattern.compile(
            accountPatternSection + "(\\." + accountPatternSection + ")*[@＠]"
                    + domainPatternSection + "(\\." + domainPatternSection + ")+");

    private void setAttachmentIndicator(boolean hasAttachment) {
        mCollapsedViewBinding.attachmentIndicator.setVisibility(hasAttachment ? VISIBLE : GONE);
        mExpandedViewBinding.attachmentIndicator.setVisibility(hasAttachment ? VISIBLE : GONE);
    }

    private void setNonShareIndicator(boolean showNonShareIndicator) {
        mCollapsedViewBinding.nonShareIndicator.setVisibility(showNonShareIndicator ? VISIBLE : GONE);
        mExpandedViewBinding.nonShareIndicator.setVisibility(showNonShareIndicator ? VISIBLE : GONE);
    }

    /**
     * setConfig must have run first, since mConfig is read here. The non-share decision is
     * computed once and given to both the preview and the indicators, so the two agree. A null
     * arrival date leaves the time views as they were.
     */
    public void setMessageBase(MessageBase messageBase) {
        final boolean showNonShareIndicator = MessageUtils.isToShowNoneShareIcon(getContext(), messageBase,
                mConfig.getDataSourceInfo());

        mMailInfoPreview.bindData(messageBase, showNonShareIndicator);
        setFrom(messageBase.getFrom());
        Date arrivalDate = messageBase.getArrivalDate();
        if (arrivalDate != null) {
            mCollapsedViewBinding.arrivalTime.setDetailDate(arrivalDate);
            mCollapsedViewBinding.arrivalTime.setIsRead(messageBase.isRead());
            mExpandedViewBinding.arrivalTime.setDetailDate(arrivalDate);
            mExpandedViewBinding.arrivalTime.setIsRead(messageBase.isRead());
        }
        setAttachmentIndicator(messageBase.isWithAttachment());
        setNonShareIndicator(showNonShareIndicator);
    }

    /**
     * All four sender views get the address before the warning check, so the early returns below
     * never skip the display.
     */
    private void setFrom(final EmailAddress from) {
        mNameIconWithProgressView.setEmail(from);
        mCollapsedViewBinding.fromName.setEmailAddress(from);
        mExpandedViewBinding.fromName.setEmailAddress(from);
        mExpandedViewBinding.fromAddr.setEmailAddress(from);

        // Without a user component there is no contact list to check against, so no warning is
        // raised.
        final UserComponent uc = App.getInstance().getUserComponent();
        if (uc == null) {
            return;
        }
        ContactManager cm = uc.contactManager();
        final String email = from.getAddress();
        // Senders already in contacts or in sent mail are not checked.
        if (cm.containsContactOrSentMail(email)) {
            return;
        }

        // Warn when the sender's display name contains an address other than the real one
        String name = from.getName();
        boolean warning = false;
        Matcher matcher = mailPattern.matcher(name);
        if (matcher.find()) {
            // Checks each match in turn; the loop stops at the first mismatch, when a match
            // reaches the end of the name, or when no further match is found after the previous
            // end.
            do {
                if (!matcher.group(0).equalsIgnoreCase(email)) {
                    warning = true;
                    break;
                }
            } while ((matcher.end() + 1 <= name.length()) && matcher.find(matcher.end()));
        }
        // Expands the header and shows the label in both holders.
        if (warning) {
            setExpanded(true);
            mExpandedViewBinding.warningLabel.setVisibility(VISIBLE);
            mCollapsedViewBinding.warningLabel.setVisibility(VISIBLE);
        }

    }

    /**
     * Runs setMessageBase first, then stores the message that the expanded holder's click handlers
     * read, so sender and recipient clicks need setMessage and not just setMessageBase. Each
     * recipient list must be non-null, and an empty list hides its row in the expanded layout.
     */
    public void setMessage(Message message) {
        setMessageBase(message);

        mMessage = message;

        List<EmailAddress> toList = message.getTo();
        if (toList.size() > 0) {
            // The collapsed header shows recipient names as one comma-separated line, while the
            // expanded view gets the address list itself.
            List<String> recipientNames = message.getRecipientNameList(getContext());
            mCollapsedViewBinding.to.setText(TextUtils.join(", ", recipientNames));
            mExpandedViewBinding.to.setEmailList(toList);
            mExpandedViewBinding.layoutTo.setVisibility(VISIBLE);
        } else {
            mExpandedViewBinding.layoutTo.setVisibility(GONE);
        }

        List<EmailAddress> ccList = message.getCc();
        if (ccList.size() > 0) {
            mExpandedViewBinding.cc.setEmailList(ccList);
            mExpandedViewBinding.layoutCc.setVisibility(VISIBLE);
        } else {
            mExpandedViewBinding.layoutCc.setVisibility(GONE);
        }

        List<EmailAddress> bccList = message.getBcc();
        if (bccList.size() > 0) {
            mExpandedViewBinding.bcc.setEmailList(bccList);
            mExpandedViewBinding.layoutBcc.setVisibility(VISIBLE);
        } else {
            mExpandedViewBinding.layoutBcc.setVisibility(GONE);
        }
    }

    /**
     * Hides reply and more-action in both holders, so the change holds whichever layout is
     * showing.
     */
    public void hideActionButtons() {
        mCollapsedViewBinding.hideActionButtons();
        mExpandedViewBinding.hideActionButtons();
    }

    public void hideAttachmentIndicator() {
        mCollapsedViewBinding.attachmentIndicator.setVisibility(GONE);
        mExpandedViewBinding.attachmentIndicator.setVisibility(GONE);
    }

    /**
     * Updates both holders and the preview so that the bold sender name, the unread dot and the
     * time style match whichever view is visible.
     */
    public void setIsRead(boolean isRead) {
        mCollapsedViewBinding.setIsRead(isRead);
        mExpandedViewBinding.setIsRead(isRead);
        mMailInfoPreview.setIsRead(isRead);
    }

    /**
     * A TouchDelegate whose own bounds are an empty Rect, so the base class claims no touches; it
     * only passes each event on to the delegates added to it, and null delegates are skipped.
     */
    private static class TouchDelegateComposite extends TouchDelegate {

        private final static Rect emptyRect = new Rect();
        private final Collection<TouchDelegate> delegates = new ArrayList<>();

        public TouchDelegateComposite(View view) {
            super(emptyRect, view);
        }

        public void addDelegate(final TouchDelegate delegate) {
            if (delegate != null) delegates.add(delegate);
        }

        /**
         * TouchDelegate.onTouchEvent can shift the event's location when forwarding it, so the
         * original coordinates are restored before each delegate. The delegate is called before
         * OR-ing with res, so every delegate sees the event even after one has claimed it; the
         * result is true if any delegate claimed it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();

            boolean res = false;
            for (TouchDelegate delegate : delegates) {
                event.setLocation(x, y);
                res = delegate.onTouchEvent(event) || res;
            }
            return res;
        }
    }

    /**
     * Views and handlers common to both header layouts; subclasses add the views specific to one
     * layout. As an inner class it reaches the outer notify methods, which forward to the
     * EventListener.
     */
    abstract class BaseViewBinding {
        @BindView(R.id.tv_from_name) StressMailFromTextView fromName;
        @BindView(R.id.tv_arrival_time) ArrivalTimeTextView arrivalTime;
        @BindView(R.id.iv_attachment) ImageView attachmentIndicator;
        @BindView(R.id.iv_non_share) ImageView nonShareIndicator;
        @BindView(R.id.iv_reply) ImageView imageReply;
        @BindView(R.id.iv_more_action) ImageView imageMoreAction;
        @BindView(R.id.iv_unread_indicator) ImageView unreadIndicator;

        @OnClick(R.id.iv_reply)
        void onClickReply() {
            notifyOnClickReply();
        }

        @OnClick(R.id.iv_more_action)
        void onClickMoreAction(View view) {
            notifyOnClickMoreAction(view);
        }

        /**
         * Unread shows the sender name in bold, keeping its current typeface, and makes the unread
         * indicator visible; read resets the name to the default plain typeface. fromName and
         * unreadIndicator are null-checked but arrivalTime is not, so it must be bound.
         */
        public void setIsRead(boolean isRead) {
            if (fromName != null) {
                if (isRead) {
                    fromName.setTypeface(null, Typeface.NORMAL);
                } else {
                    fromName.setTypeface(fromName.getTypeface(), Typeface.BOLD);
                }
            }
            if (unreadIndicator != null) {
                unreadIndicator.setVisibility(isRead ? GONE : VISIBLE);
            }

            arrivalTime.setIsRead(isRead);
        }

        void hideActionButtons() {
            imageReply.setVisibility(GONE);
            imageMoreAction.setVisibility(GONE);
        }
    }

    class CollapsedViewBinding extends BaseViewBinding {
        @BindView(R.id.tv_to) TextView to;
        @BindView(R.id.tv_warning_label) View warningLabel;

        /**
         * Only sets the expanded flag; the layout switches once combineLatest also holds a preview
         * status of Hide.
         */
        @OnClick(R.id.tv_show)
        void onClickExpand() {
            setExpanded(true);
        }
    }

    class ExpandedViewBinding extends BaseViewBinding {
        @BindView(R.id.tv_from_addr) StressMailFromTextView fromAddr;
        @BindView(R.id.tv_warning_label) View warningLabel;
        @BindView(R.id.mail_info_field_layout) View layoutMailInfoField;
        @BindView(R.id.tv_to) EmailListTextView to;
        @BindView(R.id.tv_cc) EmailListTextView cc;
        @BindView(R.id.tv_bcc) EmailListTextView bcc;
        @BindView(R.id.layout_to) View layoutTo;
        @BindView(R.id.layout_cc) View layoutCc;
        @BindView(R.id.layout_bcc) View layoutBcc;

        @OnClick(R.id.tv_hide)
        void onClickCollapse() {
            setExpanded(false);
        }

        /**
         * Both the address and the name report the sender of the stored message, so setMessage
         * must have run before these views are tapped.
         */
        @OnClick({R.id.tv_from_addr, R.id.tv_from_name})
        void onClickFrom() {
            notifyOnClickFrom(mMessage.getFrom());
        }

        /**
         * The To text and the Cc and Bcc rows all report the same list, taken from the stored
         * message.
         */
        @OnClick({R.id.tv_to, R.id.layout_cc, R.id.layout_bcc})
        void onClickRecipient() {
            notifyOnClickRecipientList(mMessage.getRecipient());
        }
    }

    /**
     * Called by every constructor; its body is empty, so all setup happens in onFinishInflate
     * after the children exist.
     */
    private void init(AttributeSet attrs, int defStyle) {

    }
}
