/*
 * Renders one mail message. Header details go through MailInfoLayout, the body goes into a web
 * view, attachments go into a RecyclerView, and a row holds the PGP, remote-image and full-content
 * actions. Some taps become events on PublishSubjects exposed as Observables. Other taps go to an
 * EventListener set by the host. After inflation, onFinishInflate binds the views and builds the
 * attachment pipeline. setupConfig has to run before the view is attached, because
 * onAttachedToWindow reads mConfig without a null check. release completes the subjects, disposes
 * the attachment subscriptions and detaches the adapter.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.adapters.AttachmentAdapter;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.model.data.PgpActionStatus;
import com.zalvono.dsmail.model.data.attachment.Attachment;
import com.zalvono.dsmail.model.data.attachment.AttachmentManager;
import com.zalvono.dsmail.model.data.inlineimage.IfInlineImage;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.widget.messageview.MessageWebView;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class SingleMessageView extends LinearLayout {

    /**
     * Status icons for the PGP rows. setCompoundDrawables uses a drawable's own bounds, so
     * onFinishInflate gives each one its intrinsic size.
     */
    @BindDrawable(R.drawable.status_encryption) Drawable mDrawableEncryption;
    @BindDrawable(R.drawable.status_encryption_fail) Drawable mDrawableEncryptionFail;
    @BindDrawable(R.drawable.status_encryption_process) Drawable mDrawableEncryptionProcess;
    @BindDrawable(R.drawable.status_signature) Drawable mDrawableSignature;
    @BindDrawable(R.drawable.status_signature_fail) Drawable mDrawableSignatureFail;
    @BindDrawable(R.drawable.status_signature_process) Drawable mDrawableSignatureProcess;
    @BindString(R.string.pgp_decrypt_mail) String mDecryptMail;
    @BindString(R.string.pgp_decrypted_mail) String mDecryptedMail;
    @BindString(R.string.pgp_encrypted_mail) String mEncryptedMail;
    @BindString(R.string.action_load_remote_images) String mUnloadImagesAction;
    @BindString(R.string.message_with_unload_images) String mUnloadImagesDescription;

    @BindView(R.id.mail_info) MailInfoLayout mMailInfoLayout;
    @BindView(R.id.message_content_action_descript) TextView mActionDecript;
    @BindView(R.id.message_content_action_verify) TextView mActionVerify;
    @BindView(R.id.message_content_actions_layout) View mContentActionsLayout;
    @BindView(R.id.message_content_load_remote_images) TextView mLoadUnloadedImages;
    @BindView(R.id.mail_content_layout) MessageWebView mContentLayout;
    @BindView(R.id.rv_attachment) RecyclerView mAttachmentRecyclerView;
    @BindView(R.id.webview_content) SynoWebView mContentView;
    @BindView(R.id.load_full_content) View mLoadFullContent;
    @BindView(R.id.btn_subscribe) View mBtnSubscribe;
    @BindView(R.id.tv_subscribe) TextView mSubscribeText;

    /**
     * PublishSubjects deliver only to observers subscribed when onNext runs, so a tap made before
     * a caller subscribes is lost. Each tap emits true.
     */
    private Subject<Boolean> mSubjectLoadFullContent = PublishSubject.create();
    private Subject<Boolean> mSubjectDecryption = PublishSubject.create();
    private Subject<Boolean> mSubjectLoadRemoteImages = PublishSubject.create();
    private Subject<Boolean> mSubjectClickSubscribe = PublishSubject.create();
    private Subject<String> mSubjectOpenInline = PublishSubject.create();
    /**
     * Created in initAttachment and shared with mAttachmentAdapter. The adapter, the inline-image
     * list and the downloaded-image map all read the same state.
     */
    private AttachmentManager mAttachmentManager;
    private AttachmentAdapter mAttachmentAdapter;
    private Disposable mDisposableShowImagePager;
    private Disposable mDisposableSaveAttachment;
    private EventListener mEventListener;
    /**
     * Null until setupConfig is called.
     */
    private Config mConfig;

    @OnClick(R.id.message_content_action_descript)
    void entryOnClickDecryption() {
        mSubjectDecryption.onNext(true);
    }

    @OnClick(R.id.message_content_load_remote_images)
    void entryClickAllUnloadImages() {
        mSubjectLoadRemoteImages.onNext(true);
    }

    @OnClick(R.id.load_full_content)
    void entryClickLoadFullContent() {
        mSubjectLoadFullContent.onNext(true);
    }

    /**
     * The subject itself is returned as an Observable. Subscribers receive one true per tap and
     * onComplete when release runs.
     */
    public Observable<Boolean> getObservableDecryption() {
        return mSubjectDecryption;
    }

    public Observable<Boolean> getObservableLoadRemoteImages() {
        return mSubjectLoadRemoteImages;
    }

    public Observable<Boolean> getObservableLoadFullContent() {
        return mSubjectLoadFullContent;
    }

    public Observable<Boolean> getObservableClickSubscribe() {
        return mSubjectClickSubscribe;
    }

    /**
     * Exposes the body web view so callers can load content into it.
     */
    public WebView getContentView() {
        return mContentView;
    }

    /**
     * Taps that arrive before setupEventListener are ignored because of the null check.
     */
    @OnClick(R.id.mail_info_layout_preview)
    void entryOnClickMailInfoPreview() {
        if (mEventListener != null) {
            mEventListener.onTriggerToOpen();
        }
    }

    @OnClick(R.id.mail_info_layout_full_view)
    void entryOnClickMailFullView() {
        if (mEventListener != null) {
            mEventListener.onTriggerToClose();
        }
    }

    /**
     * Disables the button and shows the processing text before emitting, so a second tap cannot
     * emit again. Only setUnSubscribe enables the button again.
     */
    @OnClick(R.id.btn_subscribe)
    void entryOnClickSubscribe() {
        mBtnSubscribe.setEnabled(false);
        mSubscribeText.setText(R.string.processing);
        mSubjectClickSubscribe.onNext(true);
    }

    /**
     * Always makes the button visible. Only the Subscribed state changes its text and enabled
     * state; any other state leaves them as they are.
     */
    public void showBtnSubscribe(MailboxInfo.SubscribeState state) {
        mBtnSubscribe.setVisibility(View.VISIBLE);
        if (state.equals(MailboxInfo.SubscribeState.Subscribed)) {
            setSubscribed();
        }
    }

    public void setSubscribed() {
        mBtnSubscribe.setEnabled(false);
        mSubscribeText.setText(R.string.mailbox_subscribed);
    }

    public void setUnSubscribe() {
        mBtnSubscribe.setEnabled(true);
        mSubscribeText.setText(R.string.subscribe_mailbox);
    }

    public SingleMessageView(Context context) {
        super(context);
    }

    public SingleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Has to run before any bound field is used below. Otherwise the drawables, strings and
        // views are still null.
        ButterKnife.bind(this);

        getContext();
        // Gives each drawable its intrinsic size as bounds. Without bounds, the
        // setCompoundDrawables calls in updatePgpActionStatus would draw nothing.
        mDrawableEncryption.setBounds(0, 0, mDrawableEncryption.getIntrinsicWidth(), mDrawableEncryption.getIntrinsicHeight());
        mDrawableEncryptionFail.setBounds(0, 0, mDrawableEncryptionFail.getIntrinsicWidth(), mDrawableEncryptionFail.getIntrinsicHeight());
        mDrawableEncryptionProcess.setBounds(0, 0, mDrawableEncryptionProcess.getIntrinsicWidth(), mDrawableEncryptionProcess.getIntrinsicHeight());
        mDrawableSignature.setBounds(0, 0, mDrawableSignature.getIntrinsicWidth(), mDrawableSignature.getIntrinsicHeight());
        mDrawableSignatureFail.setBounds(0, 0, mDrawableSignatureFail.getIntrinsicWidth(), mDrawableSignatureFail.getIntrinsicHeight());
        mDrawableSignatureProcess.setBounds(0, 0, mDrawableSignatureProcess.getIntrinsicWidth(), mDrawableSignatureProcess.getIntrinsicHeight());

        mContentView.setFocusable(false);

        // Runs before the action texts are set. It creates mAttachmentManager and connects the
        // adapter to mContentLayout.
        initAttachment();
        mLoadUnloadedImages.setText(generateContentActionMessage(mUnloadImagesDescription, mUnloadImagesAction));
        // updatePgpActionStatus replaces both of these labels whenever it shows their rows.
        mActionDecript.setText(generateContentActionMessage("This is encrypted", "decrypt it"));
        mActionVerify.setText(generateContentActionMessage("This is with signature", "verify it"));

        // The body area follows the header's showing state: visible while content is shown and
        // GONE otherwise. This subscription is not kept in a field, so release does not dispose
        // it.
        mMailInfoLayout.getObservableShowingContent()
                .subscribe(isShowing -> mContentLayout.setVisibility(isShowing ? View.VISIBLE : View.GONE));
    }

    /**
     * Both the adapter and the manager are built on the same Context. The manager is passed to the
     * adapter, so both share the attachment list.
     */
    private void initAttachment() {
        Context context = getContext();
        mAttachmentManager = new AttachmentManager(context);
        mAttachmentAdapter = new AttachmentAdapter(context, mAttachmentManager);

        // Combines two image-open sources into one stream. Taps on attachments in the adapter are
        // mapped through getImagePagerInfo(true, attachment). Content ids sent via
        // onOpenInlineImage are mapped through getImagePagerInfo(contentId).
        Observable<ShowImageFragment.ImagePagerInfo> openImageObservable = Observable.merge(
                mAttachmentAdapter.getObservableShowImagePager()
                        .map(attachment -> mAttachmentManager.getImagePagerInfo(true, attachment)),
                mSubjectOpenInline
                        .map(contentId -> mAttachmentManager.getImagePagerInfo(contentId))
        );

        mDisposableShowImagePager = openImageObservable
                .subscribe(imagePagerInfo -> {
                    if (mEventListener != null) {
                        // The listener may return an Observable of message ids that signal
                        // finished downloads. Each emitted id is passed to notifyDownloadFinished.
                        // A null return means there is nothing to wait for, and a null listener
                        // drops the request.
                        Observable<Long> completeDownloadObservable = mEventListener.onOpenImage(imagePagerInfo);
                        if (completeDownloadObservable != null) {
                            completeDownloadObservable.subscribe(messageId -> {
                                mAttachmentManager.notifyDownloadFinished(messageId);
                            });
                        }
                    }
                });
        // Save requests from the adapter reach the listener only if one is set at the time of the
        // tap.
        mDisposableSaveAttachment = mAttachmentAdapter.getObservableSaveAttachment()
                .subscribe(attachment -> {
                    if (mEventListener != null) {
                        mEventListener.onSaveAttachment(attachment);
                    }
                });
        mContentLayout.setupAttachmentRecyclerView(mAttachmentAdapter);
    }

    /**
     * Sends the inline image's content id into the merged image stream built in initAttachment.
     */
    public void onOpenInlineImage(String contentId) {
        mSubjectOpenInline.onNext(contentId);
    }

    /**
     * Both checks read the same Config flag. A Config built with false therefore hides the header
     * action buttons and the attachment area together.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mConfig.isToShowAction()) {
            mMailInfoLayout.hideActionButtons();
        }
        if (!mConfig.isToShowAttachment()) {
            mContentLayout.setAttachmentLayoutVisible(false);
        }
    }

    public Observable<Integer> getScaleObservable() {
        return mContentView.getFeedbackScaleObservable();
    }

    /**
     * Appends the description and a space, then appends the action and colors only the action. For
     * example, "Encrypted" followed by a space gives len 10; appending "decrypt" spans indices 10
     * to 17 with the opaque ARGB color 0xff0086e6.
     */
    private static CharSequence generateContentActionMessage(final String description, final String action) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(description);
        ssb.append(" ");

        int len = ssb.length();
        final ForegroundColorSpan buttonLabelColor = new ForegroundColorSpan(0xff0086e6);
        ssb.append(action);
        ssb.setSpan(buttonLabelColor, len, ssb.length(), 0);

        return ssb;
    }

    public void setIsRead(boolean isRead) {
        mMailInfoLayout.setIsRead(isRead);
    }

    /**
     * Swaps the attachment list before counting, so the adapter refresh and the count both reflect
     * the new message.
     */
    public void updateMessage(Message message) {
        mMailInfoLayout.setMessage(message);
        swapAttachmentContent(message.getId(), message.getAttachmentList());
        updateAttachmentCount();
    }

    public Map<String, String> getDownloadedInlineImageMap() {
        return mAttachmentManager.getDownloadedInlineImageMap();
    }

    /**
     * Stores the config for onAttachedToWindow. It also passes the data source to the header
     * through a new MailInfoConfig.
     */
    public void setupConfig(Config config) {
        mConfig = config;
        DataSourceInfo dataSourceInfo = config.getDataSourceInfo();
        MailInfoLayout.MailInfoConfig mailInfoConfig = new MailInfoLayout.MailInfoConfig(dataSourceInfo);
        mMailInfoLayout.setConfig(mailInfoConfig);
    }

    /**
     * Each callback of the wrapper reads mEventListener when it fires. A later call here therefore
     * redirects header events without building a new wrapper, and a null listener drops them.
     */
    public void setupEventListener(EventListener eventListener) {
        mEventListener = eventListener;

        mMailInfoLayout.setEventListener(new MailInfoLayout.EventListener() {

            @Override
            public void onClickFrom(final EmailAddress emailAddress) {
                if (mEventListener != null) {
                    mEventListener.onClickFrom(emailAddress);
                }
            }

            @Override
            public void onClickRecipient(List<EmailAddress> mailAddressList) {
                if (mEventListener != null) {
                    mEventListener.onClickRecipient(mailAddressList);
                }
            }

            @Override
            public void onClickReply() {
                if (mEventListener != null) {
                    mEventListener.onClickReply();
                }
            }

            @Override
            public void onClickMoreAction(View anchorView) {
                if (mEventListener != null) {
                    mEventListener.onClickMoreAction(anchorView);
                }
            }
        });
    }

    /**
     * Hands the inline image list and its download callback to the shared manager, which also
     * backs getDownloadedInlineImageMap.
     */
    public void setInlineImageList(List<IfInlineImage> inlineImageList, AttachmentManager.OnInlineImageDownloadedListener onInlineImageDownloadedListener) {
        mAttachmentManager.setInlineImageList(inlineImageList, onInlineImageDownloadedListener);
    }

    /**
     * Callbacks from this view to its host. onOpenImage may return an Observable of message ids
     * whose downloads have finished, or null.
     */
    public interface EventListener {

        void onClickFrom(EmailAddress emailAddress);

        void onClickRecipient(List<EmailAddress> mailAddressList);

        void onClickReply();

        void onClickMoreAction(View anchorView);

        Observable<Long> onOpenImage(ShowImageFragment.ImagePagerInfo imagePagerInfo);

        void onSaveAttachment(Attachment attachment);

        void onTriggerToOpen();

        void onTriggerToClose();
    }

    private void swapAttachmentContent(long messageId, List<Attachment> attachmentList) {
        mAttachmentManager.swapContent(messageId, attachmentList);
    }

    /**
     * Refreshes every adapter row, then shows the manager's current attachment count on the
     * content layout.
     */
    private void updateAttachmentCount() {
        mAttachmentAdapter.notifyDataSetChanged();

        int count = mAttachmentManager.getCount();
        mContentLayout.setAttachmentCount(count);
    }

    /**
     * Maps the decryption state to the decrypt row. Init shows the lock icon and the
     * encrypted/decrypt prompt. Process shows the progress icon. Success shows the decrypted text.
     * Error shows the error message. Any other state hides the row.
     */
    public void updatePgpActionStatus(PgpActionStatus pgpActionStatus) {
        PgpActionStatus.StatusType decryptionStatus = pgpActionStatus.getDecryptionStatus();
        switch (decryptionStatus) {
            case Init:
                mActionDecript.setCompoundDrawables(mDrawableEncryption, null, null, null);
                mActionDecript.setText(generateContentActionMessage(mEncryptedMail, mDecryptMail));
                mActionDecript.setVisibility(View.VISIBLE);
                break;
            case Process:
                mActionDecript.setCompoundDrawables(mDrawableEncryptionProcess, null, null, null);
                mActionDecript.setText(R.string.pgp_decrypting_mail);
                mActionDecript.setVisibility(View.VISIBLE);
                break;
            case Success:
                mActionDecript.setCompoundDrawables(mDrawableEncryption, null, null, null);
                mActionDecript.setText(R.string.pgp_decrypted_mail);
                mActionDecript.setVisibility(View.VISIBLE);
                break;
            case Error:
                // Unlike the other branches, this one sets the bounds itself, so it does not
                // depend on the bounds set in onFinishInflate.
                mActionDecript.setCompoundDrawablesWithIntrinsicBounds(mDrawableEncryptionFail, null, null, null);
                mActionDecript.setText(pgpActionStatus.getDecryptionErrorMessage());
                mActionDecript.setVisibility(View.VISIBLE);
                break;
            default:
                mActionDecript.setVisibility(View.GONE);
                break;
        }

        // For the signature, Init and Process share the same verifying icon and text.
        PgpActionStatus.StatusType signatureStatus = pgpActionStatus.getSignatureStatus();
        switch (signatureStatus) {
            case Init:
            case Process:
                mActionVerify.setCompoundDrawables(mDrawableSignatureProcess, null, null, null);
                mActionVerify.setText(R.string.pgp_verifying_signature);
                mActionVerify.setVisibility(View.VISIBLE);
                break;
            case Success:
                final String signatureUserId = pgpActionStatus.getSignatureUserId();
                mActionVerify.setCompoundDrawables(mDrawableSignature, null, null, null);
                // The signer's user id is filled into the valid-signature format string.
                mActionVerify.setText(getResources().getString(R.string.pgp_valid_signature, signatureUserId));
                mActionVerify.setVisibility(View.VISIBLE);
                break;
            case Error:
                mActionVerify.setCompoundDrawables(mDrawableSignatureFail, null, null, null);
                mActionVerify.setText(pgpActionStatus.getSignatureErrorMessage());
                mActionVerify.setVisibility(View.VISIBLE);
                break;
            default:
                mActionVerify.setVisibility(View.GONE);
                break;
        }

        // Recomputes the container after both rows are updated, so it stays visible if either row
        // is visible.
        checkVisibilityContentActionsLayout();
    }

    /**
     * The button is shown only while remote images are not loaded. A true value also marks the
     * manager; a false value leaves the manager's flag as it was.
     */
    public void setIsRemoteImagesLoaded(boolean isRemoteImagesLoaded) {
        showLoadRemoteImagesButton(!isRemoteImagesLoaded);

        if(isRemoteImagesLoaded) {
            mAttachmentManager.setIsRemoteImagesLoaded();
        }
    }

    private void showLoadRemoteImagesButton(boolean isShowingRemoteImagesButton) {
        mLoadUnloadedImages.setVisibility(isShowingRemoteImagesButton ? View.VISIBLE : View.GONE);
        checkVisibilityContentActionsLayout();
    }

    public void showFullContentButton(boolean isToShow) {
        mLoadFullContent.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The container is visible when at least one of the decrypt, verify or load-remote-images rows
     * is visible. The full-content button is not counted.
     */
    private void checkVisibilityContentActionsLayout() {
        boolean isVisible = mActionDecript.getVisibility() == View.VISIBLE || mActionVerify.getVisibility() == View.VISIBLE
                || mLoadUnloadedImages.getVisibility() == View.VISIBLE;
        mContentActionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * combineLatest emits only after both sources have emitted at least once. The result is: not
     * opened gives Show; opened and loading gives Hide; opened, not loading and shouldLoad gives
     * Show; opened, not loading and not shouldLoad gives ShowWithLoading.
     */
    public void setOpenAndLoadObservable(Observable<Boolean> isOpenObservable, Observable<Boolean> isLoadingObservable, boolean shouldLoad) {
        Observable<MailInfoLayout.ShowPreviewStatus> previewStatusObservable = Observable.combineLatest(
                isOpenObservable,
                isLoadingObservable,
                (isOpened, isLoading) -> {
                    if (isOpened) {
                        if (isLoading) {
                            return MailInfoLayout.ShowPreviewStatus.Hide;
                        } else {
                            if (shouldLoad) {
                                return MailInfoLayout.ShowPreviewStatus.Show;
                            } else {
                                return MailInfoLayout.ShowPreviewStatus.ShowWithLoading;
                            }
                        }
                    } else {
                        return MailInfoLayout.ShowPreviewStatus.Show;
                    }
                }
        );
        mMailInfoLayout.setObservableShowPreviewStatus(previewStatusObservable);
    }

    public void bindData(MessageBase messageBase) {
        mMailInfoLayout.setMessageBase(messageBase);
    }

    public void setObservablePreviewLines(Observable<Integer> observableLines) {
        mMailInfoLayout.setObservablePreviewLines(observableLines);
    }

    /**
     * Completing the subjects sends onComplete to their subscribers, and later onNext calls from
     * taps reach no one. The two stored disposables are released and cleared, and the adapter is
     * detached from the recycler view.
     */
    public void release() {
        mSubjectLoadFullContent.onComplete();
        mSubjectDecryption.onComplete();
        mSubjectLoadRemoteImages.onComplete();
        mSubjectClickSubscribe.onComplete();
        mSubjectOpenInline.onComplete();
        if (mDisposableShowImagePager != null) {
            mDisposableShowImagePager.dispose();
            mDisposableShowImagePager = null;
        }
        if (mDisposableSaveAttachment != null) {
            mDisposableSaveAttachment.dispose();
            mDisposableSaveAttachment = null;
        }
        mAttachmentRecyclerView.setAdapter(null);
    }

    /**
     * Display options set by the host. All three predicates return the same flag, so actions,
     * attachments and truncated loading are turned on or off together.
     */
    public static class Config {
        private final boolean mIsForMultipleMessageView;
        private final DataSourceInfo mDataSourceInfo;

        public Config(boolean isForMultipleMessageView, DataSourceInfo dataSourceInfo) {
            mIsForMultipleMessageView = isForMultipleMessageView;
            mDataSourceInfo = dataSourceInfo;
        }

        boolean isToShowAction() {
            return mIsForMultipleMessageView;
        }

        boolean isToShowAttachment() {
            return mIsForMultipleMessageView;
        }

        boolean isToTryLoadTruncated() {
            return mIsForMultipleMessageView;
        }

        DataSourceInfo getDataSourceInfo() {
            return mDataSourceInfo;
        }
    }
}
