/*
 * Shows a mail's sender, time, recipients and status icons in a collapsed or an expanded header,
 * or a preview row in place of either, and forwards taps to an EventListener. The host pushes
 * ShowPreviewStatus values through setObservableShowPreviewStatus and bound data through
 * setMessageBase or setMessage; expand and collapse taps feed subjectExpanded. Both streams are
 * combined so that at most one of preview, collapsed and expanded is visible. CollapsedViewBinding
 * and ExpandedViewBinding share BaseDetailViewBinding, so every setter writes the same value to
 * both headers. A sender warning is shown, and the header forced open, when the display name holds
 * an address other than the real one.
 */
package com.zalvono.dsmail.widget.mailinfo

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.MailInfoCollapsedBinding
import com.zalvono.dsmail.databinding.MailInfoContentBinding
import com.zalvono.dsmail.databinding.MailInfoExpandedBinding
import com.zalvono.dsmail.databinding.MailInfoExpandedRecipientBinding
import com.zalvono.dsmail.databinding.SenderActionBinding
import com.zalvono.dsmail.ext.setResOrGone
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.address.RecipientSource
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.widget.EmailListTextView
import com.zalvono.dsmail.widget.nameicon.NameIconWithProgressView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.regex.Pattern

class MailInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Shortest time, in milliseconds, that a ShowWithLoading state stays visible before a
         * following Hide is let through.
         */
        private const val MIN_PROGRESS_MILLIS = 500L

        /**
         * Character class for one dot-separated run of the account part; the domain class below
         * excludes a longer list of characters.
         */
        private const val accountPatternSection = "[^\\\\,;<>@\uff20:/\\{\\}\\[\\]\\(\\)\"\\s\\.]+"
        private const val domainPatternSection = "[^\\\\,;<>@\uff20:/\\{\\}\\[\\]\\(\\)\"\\s\\.\\$\\*\\+\\?\\^\\|!#%&'=_`~\uff3c\uff0c\uff1b\uff1c\uff1e\uff1a\uff0f\uff5b\uff5d\uff3b\uff3d\uff08\uff09\uff02\u3002\uff04\uff0a\uff0b\uff1f\uff3e\uff5c\uff01\uff03\uff05\uff06\uff07\uff1d\uff3f\ufe4d\uff40\uff5e\ufe35\ufe36\ufe37\ufe38\ufe64\ufe65\ufe5b\ufe5c\ufe59\ufe5a\ufe62]+"

        // Assume an email format is [userName]@[domainName or IP address]
        private val mailPattern = Pattern.compile("$accountPatternSection(\\.$accountPatternSection)*[@\uff20]$domainPatternSection(\\.$domainPatternSection)+")

        private fun needToShowWarning(fromEmail: EmailAddress): Boolean {
            val contactManager =  App.getInstance().userComponent?.contactManager() ?: return false
            val synoEmailThird = fromEmail.address
            val containsContactOrSentMail = contactManager.containsContactOrSentMail(synoEmailThird)
            if (containsContactOrSentMail) return false

            var showWarning = false

            val fromName = fromEmail.name
            // The pattern needs at least one dot after the at-sign, so a domain with a single
            // label never matches.
            val matcher = mailPattern.matcher(fromName)
            var isFound = matcher.find()
            while (isFound) {
                val group = matcher.group(0)
                if (!group.equals(synoEmailThird, true)) {
                    showWarning = true
                    break
                } else if (matcher.end() + 1 > fromName.length) {
                    break
                }
                // Restarts the search just past the current match so each address-like run is
                // checked in turn.
                isFound = matcher.find(matcher.end())
            }
            return showWarning
        }
    }

    /**
     * Supplies the contact manager and lifecycle scope used when binding the sender, and receives
     * every tap that this layout forwards.
     */
    interface EventListener {
        val lifeCycleOwner: LifecycleOwner?
        val synoContactManager: AbstractSynoContactManager?
        fun onClickFrom(emailAddress: EmailAddress)
        fun onClickRecipient(emailAddressList: List<EmailAddress>)
        fun onTriggerToOpen()
        fun onTriggerToClose()
        fun onDelete()
        fun onClickReplyAll()
        fun onClickMoreAction(view: View)
    }

    /**
     * Show and ShowWithLoading both display the preview row; only ShowWithLoading also spins the
     * name icon; Hide shows the headers.
     */
    enum class ShowPreviewStatus {
        Show,
        ShowWithLoading,
        Hide,
        ;

        fun isShow(): Boolean {
            return (this == Show || this == ShowWithLoading)
        }

        fun isShowLoading(): Boolean {
            return this == ShowWithLoading
        }

        fun isHide(): Boolean {
            return this == Hide
        }
    }

    /**
     * Read once from the styled attribute in init; when true, the action buttons and the reply-all
     * icon stay hidden.
     */
    private val isDisplayAsSingleMessageFullContent: Boolean

    /**
     * Used by setMessageBase to decide the non-share icon, so setDataSourceInfo has to be called
     * before binding a message for it to take effect.
     */
    private var dataSourceInfo: DataSourceInfo = DataSourceInfo.generateByNone()

    /**
     * Inflates the content layout straight into this FrameLayout; the getters below read views
     * from it on each access.
     */
    private val viewBinding = MailInfoContentBinding.inflate(LayoutInflater.from(context), this)
    private val nameIconWithProgressView: NameIconWithProgressView get() = viewBinding.cvpName
    private val mailInfoPreview: MailInfoPreviewView get() = viewBinding.mailInfoPreview
    /**
     * Both header bindings are created in onFinishInflate, so any setter called before inflation
     * finishes throws on these lateinit fields.
     */
    private lateinit var expandedViewBinding: ExpandedViewBinding
    private lateinit var collapsedViewBinding: CollapsedViewBinding

    private var eventListener: EventListener? = null

    /**
     * Set by setMessage and read by the expanded header's click handlers, so those taps need
     * setMessage to have run first.
     */
    private lateinit var boundMessage: Message

    /**
     * A PublishSubject keeps no value, so only subscribers present when setExpanded runs see the
     * state.
     */
    private val subjectExpanded: Subject<Boolean> = PublishSubject.create()

    private val subjectShowPreviewStatus = PublishSubject.create<ShowPreviewStatus>()
    private val observableShowPreview = subjectShowPreviewStatus.map { it.isShow() }
    private val observableShowLoading = subjectShowPreviewStatus.map { it.isShowLoading() }

    /**
     * True while the status is Hide, meaning the full headers are shown rather than the preview;
     * subscribers only see statuses pushed after they subscribe.
     */
    val observableShowingContent = subjectShowPreviewStatus.map { it.isHide() }

    private var disposableShowPreviewStatus: Disposable? = null

    /**
     * combineLatest emits nothing until both the preview status and the expanded flag have emitted
     * at least once, so every header stays as inflated until the first status arrives.
     */
    private val observableShowExpanded = Observable.combineLatest(observableShowPreview, subjectExpanded, BiFunction<Boolean, Boolean, Boolean> { show, expanded -> !show && expanded })
    private val observableShowCollapsed = Observable.combineLatest(observableShowPreview, subjectExpanded, BiFunction<Boolean, Boolean, Boolean> { show, expanded -> !show && !expanded })

    init {

        // Reads a single attribute, so index 0 of the typed array refers to it; recycle frees the
        // array afterwards.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.display_as_single_message_full_content))
        isDisplayAsSingleMessageFullContent = typedArray.getBoolean(0, false)
        typedArray.recycle()

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        collapsedViewBinding = CollapsedViewBinding(viewBinding.mailInfoCollapsed)
        expandedViewBinding = ExpandedViewBinding(viewBinding.mailInfoExpanded)

        // Has to follow creation of the two bindings, since hiding the buttons goes through them.
        if (isDisplayAsSingleMessageFullContent) {
            hideActionButtons()
        }

        initOnClickListener()

        addOnLayoutChangeListeners()

        // Subscribing before setExpanded(false) matters: the initial collapsed value sent into the
        // PublishSubject would otherwise be lost.
        setUpShowViewObservables()

        setExpanded(false)
    }

    private fun initOnClickListener() {
        // A tap on the whole layout asks the listener to close, while a tap on the preview asks it
        // to open.
        this.setOnClickListener { notifyOnClickFull() }
        mailInfoPreview.setOnClickListener { notifyOnClickMailInfoPreview() }
        mailInfoPreview.delete.setOnClickListener { notifyOnDelete() }
    }

    private fun addOnLayoutChangeListeners() {
        collapsedViewBinding.addOnLayoutChangeListener()
        expandedViewBinding.addOnLayoutChangeListener()
    }

    private fun setUpShowViewObservables() {
        observableShowPreview
                .subscribe { mailInfoPreview.setVisibleOrGone(it) }

        observableShowCollapsed
                .subscribe { collapsedViewBinding.layout.setVisibleOrGone(it) }

        observableShowExpanded
                .subscribe { expandedViewBinding.layout.setVisibleOrGone(it) }

        observableShowLoading
                .subscribe { nameIconWithProgressView.showLoad(it) }
    }

    fun setEventListener(listener: EventListener?) {
        this.eventListener = listener
    }

    fun setDataSourceInfo(sourceInfo: DataSourceInfo) {
        this.dataSourceInfo = sourceInfo
    }

    private fun notifyOnClickFrom(emailAddress: EmailAddress) {
        eventListener?.onClickFrom(emailAddress)
    }

    private fun notifyOnClickRecipientList(emailAddressList: List<EmailAddress>) {
        eventListener?.onClickRecipient(emailAddressList)
    }

    private fun notifyOnClickMailInfoPreview() {
        eventListener?.onTriggerToOpen()
    }

    private fun notifyOnClickFull() {
        eventListener?.onTriggerToClose()
    }

    private fun notifyOnDelete() {
        eventListener?.onDelete()
    }

    private fun notifyOnClickReplyAll() {
        eventListener?.onClickReplyAll()
    }

    private fun notifyOnClickMoreAction(view: View) {
        eventListener?.onClickMoreAction(view)
    }

    private fun setExpanded(expanded: Boolean) {
        subjectExpanded.onNext(expanded)
    }

    /**
     * Drops any earlier status subscription, so only the latest source drives the preview. Each
     * subscription keeps its own mLastTime.
     */
    fun setObservableShowPreviewStatus(obsPreviewStatus: Observable<ShowPreviewStatus>) {
        disposableShowPreviewStatus?.dispose()
        disposableShowPreviewStatus = obsPreviewStatus
                .subscribe(object : Consumer<ShowPreviewStatus> {
                    // Starts at 0, so a Hide with no ShowWithLoading before it in this
                    // subscription always passes at once.
                    private var mLastTime: Long = 0

                    override fun accept(showPreviewStatus: ShowPreviewStatus) {
                        when (showPreviewStatus) {
                            ShowPreviewStatus.Show -> subjectShowPreviewStatus.onNext(showPreviewStatus)
                            ShowPreviewStatus.ShowWithLoading -> {
                                mLastTime = System.currentTimeMillis()
                                subjectShowPreviewStatus.onNext(showPreviewStatus)
                            }
                            ShowPreviewStatus.Hide -> {
                                val currentTime = System.currentTimeMillis()
                                // Holds Hide back until the loading state has lasted
                                // MIN_PROGRESS_MILLIS. Example: ShowWithLoading at 1000 ms and
                                // Hide at 1200 ms post Hide with a 300 ms delay; Hide at 1600 ms
                                // goes through at once.
                                if (currentTime - mLastTime >= MIN_PROGRESS_MILLIS) {
                                    subjectShowPreviewStatus.onNext(showPreviewStatus)
                                } else {
                                    postDelayed({ subjectShowPreviewStatus.onNext(showPreviewStatus) }, MIN_PROGRESS_MILLIS - (currentTime - mLastTime))
                                }
                            }
                        }
                    }
                })
    }

    fun setObservablePreviewLines(observablePreviewLines: Observable<Int>) {
        mailInfoPreview.setObservablePreviewLines(observablePreviewLines)
    }

    /**
     * A null date leaves both headers showing whatever time they had before.
     */
    private fun setArrivalTime(arrivalDate: Date?) {
        if (arrivalDate != null) {
            collapsedViewBinding.setArrivalTime(arrivalDate)
            expandedViewBinding.setArrivalTime(arrivalDate)
        }
    }

    private fun setRepliedStatusIndicator(@DrawableRes repliedStatusIconRes: Int) {
        collapsedViewBinding.setRepliedStatusIndicator(repliedStatusIconRes)
        expandedViewBinding.setRepliedStatusIndicator(repliedStatusIconRes)
    }

    private fun setAttachmentIndicator(hasAttachment: Boolean) {
        collapsedViewBinding.setAttachmentIndicator(hasAttachment)
        expandedViewBinding.setAttachmentIndicator(hasAttachment)
    }

    private fun setNonShareIndicator(showNoneShareIcon: Boolean) {
        collapsedViewBinding.setNonShareIndicator(showNoneShareIcon)
        expandedViewBinding.setNonShareIndicator(showNoneShareIcon)
    }

    /**
     * The non-share decision is computed once and shared by the preview and both headers, so all
     * three agree.
     */
    fun setMessageBase(message: MessageBase) {
        val showNoneShareIcon = MessageUtils.isToShowNoneShareIcon(context, message, dataSourceInfo)

        mailInfoPreview.bindData(message, showNoneShareIcon)

        val from = message.from
        setFrom(from)

        val arrivalDate = message.arrivalDate
        setArrivalTime(arrivalDate)

        val isScheduleSend = message.isScheduleSend
        setAsScheduleSend(isScheduleSend)

        val repliedStatusIconRes = message.repliedStatusIconRes
        setRepliedStatusIndicator(repliedStatusIconRes)

        val hasAttachment = message.isWithAttachment
        setAttachmentIndicator(hasAttachment)

        setNonShareIndicator(showNoneShareIcon)
    }

    /**
     * Contact manager and scope are null when no listener has been set and are passed on as they
     * are.
     */
    private fun setFrom(fromEmail: EmailAddress) {
        val contactManager = eventListener?.synoContactManager
        val scope = eventListener?.lifeCycleOwner?.lifecycleScope
        nameIconWithProgressView.setEmail(fromEmail, contactManager, scope)
        collapsedViewBinding.setFrom(fromEmail)
        expandedViewBinding.setFrom(fromEmail)

        val showWarning = needToShowWarning(fromEmail)
        // A warning forces the header open, but no warning never collapses it, so an earlier
        // expansion stays.
        if (showWarning) setExpanded(true)
        expandedViewBinding.setWarningLabel(showWarning)
        collapsedViewBinding.setWarningLabel(showWarning)
    }

    private fun setAsScheduleSend(isScheduleSend: Boolean) {
        // Reply-all shows only for a mail that is not scheduled and a layout not in full-content
        // mode; a scheduled mail hides it in either mode.
        val showReplyAllIcon = !isScheduleSend && !isDisplayAsSingleMessageFullContent
        collapsedViewBinding.setReplyAllIcon(showReplyAllIcon)
        expandedViewBinding.setReplyAllIcon(showReplyAllIcon)
    }

    /**
     * Binds the shared fields first, then stores the message for later click handling and fills
     * the recipient views; the message is passed as the RecipientSource for the expanded rows.
     */
    fun setMessage(message: Message) {
        setMessageBase(message)
        this.boundMessage = message

        val recipientNameList = message.getRecipientNameList(context)
        collapsedViewBinding.setRecipientNameList(recipientNameList)
        expandedViewBinding.setRecipients(message)
    }

    fun hideActionButtons() {
        collapsedViewBinding.hideActionButtons()
        expandedViewBinding.hideActionButtons()
    }

    fun setIsRead(read: Boolean) {
        collapsedViewBinding.setIsRead(read)
        expandedViewBinding.setIsRead(read)

        mailInfoPreview.setIsRead(read)
    }

    /**
     * Lets one parent view forward touches to several child views. The empty rectangle handed to
     * the base class means the base delegate never matches by itself.
     */
    private class TouchDelegateComposite(view: View) : TouchDelegate(EMPTY_RECT, view) {
        companion object {
            private val EMPTY_RECT = Rect()
        }

        private val delegates: MutableCollection<TouchDelegate> = ArrayList()

        fun addDelegate(delegate: TouchDelegate?) {
            if (delegate != null) {
                delegates.add(delegate)
            }
        }

        /**
         * Every delegate receives the event, even after one has handled it; the result is true if
         * any of them returned true.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            var res = false
            val x = event.x
            val y = event.y
            for (delegate in delegates) {
                // Restores the original coordinates before each delegate, because TouchDelegate
                // may shift the event's location while handling it.
                event.setLocation(x, y)
                if (delegate.onTouchEvent(event) || res) {
                    res = true
                }
            }
            return res
        }
    }

    inner class CollapsedViewBinding (private val viewBinding: MailInfoCollapsedBinding) :
            BaseDetailViewBinding(viewBinding.root) {

        override val arrivalTime: ArrivalTimeTextView get() = viewBinding.tvArrivalTime

        override val warningLabel: View get() = viewBinding.tvWarningLabel

        private val to: TextView get() = viewBinding.tvTo

        init {
            // The show control only flips the expanded flag; what becomes visible still depends on
            // the preview status.
            viewBinding.tvShow.setOnClickListener { setExpanded(true) }
        }

        fun setFrom(fromEmail: EmailAddress) {
            fromName.setEmailAddress(fromEmail)
        }

        fun setRecipientNameList(recipientNameList: List<String>) {
            // Example: ["Ann", "Bob"] becomes "Ann, Bob"; an empty list gives empty text.
            to.text = recipientNameList.joinToString(", ")
        }
    }

    inner class ExpandedViewBinding (private val viewBinding: MailInfoExpandedBinding) :
            BaseDetailViewBinding(viewBinding.root) {

        override val arrivalTime: ArrivalTimeTextView get() = viewBinding.tvArrivalTime

        override val warningLabel: View get() = viewBinding.tvWarningLabel

        private val fromAddr: StressMailFromTextView get() = viewBinding.tvFromAddr
        /**
         * Binds the recipient rows from the same root layout, so they belong to this header.
         */
        private val recipientBinding = MailInfoExpandedRecipientBinding.bind(layout)

        init {
            viewBinding.tvHide.setOnClickListener { setExpanded(false) }

            fromName.setOnClickListener { onClickFrom() }
            fromAddr.setOnClickListener { onClickFrom() }
            recipientBinding.root.setOnClickListener { onClickRecipient() }
        }

        /**
         * Reads the sender from the stored message at tap time rather than from the address last
         * passed to setFrom.
         */
        private fun onClickFrom() {
            val from = boundMessage.from
            notifyOnClickFrom(from)
        }

        private fun onClickRecipient() {
            val recipient = boundMessage.recipient
            notifyOnClickRecipientList(recipient)
        }

        fun setFrom(fromEmail: EmailAddress) {
            fromName.setEmailAddress(fromEmail)
            fromAddr.setEmailAddress(fromEmail)
        }

        fun setRecipients(recipientSource: RecipientSource) {
            val to = recipientSource.to
            setMailList(to, recipientBinding.tvTo, recipientBinding.layoutTo)

            val cc = recipientSource.cc
            setMailList(cc, recipientBinding.tvCc, recipientBinding.layoutCc)

            val bcc = recipientSource.bcc
            setMailList(bcc, recipientBinding.tvBcc, recipientBinding.layoutBcc)
        }

        /**
         * A non-empty list fills the text and shows the row; an empty list hides the row and
         * leaves its old text in place.
         */
        private fun setMailList(mailList: List<EmailAddress>, emailListTextView: EmailListTextView, layout: View) {
            if (mailList.isNotEmpty()) {
                emailListTextView.setEmailList(mailList)
                layout.visibility = View.VISIBLE
            } else {
                layout.visibility = View.GONE
            }
        }
    }

    /**
     * Holds the sender-action views both headers share. Each subclass supplies its own arrival
     * time view and warning label.
     */
    abstract inner class BaseDetailViewBinding(val layout: View) {
        protected abstract val arrivalTime: ArrivalTimeTextView

        protected abstract val warningLabel: View

        /**
         * Binds the sender-action views from this header's root, so each header has its own copies
         * of these icons.
         */
        private val datBinding = SenderActionBinding.bind(layout)

        private val repliedStatusIndicator: ImageView get() = datBinding.ivRepliedStatus
        private val unreadIndicator: ImageView get() = datBinding.ivUnreadIndicator
        protected val fromName: StressMailFromTextView get() = datBinding.tvFromName
        private val nonShareIndicator: ImageView get() = datBinding.ivNonShare
        private val attachmentIndicator: ImageView get() = datBinding.ivAttachment

        private val imageReplyAll: ImageView get() = datBinding.ivReplyAll
        private val imageMoreAction: ImageView get() = datBinding.ivMoreAction

        init {
            imageReplyAll.setOnClickListener { notifyOnClickReplyAll() }
            imageMoreAction.setOnClickListener { notifyOnClickMoreAction(it) }
        }

        fun setIsRead(read: Boolean) {
            // Read resets the typeface to the default family at normal weight, while unread keeps
            // the current family and makes it bold.
            if (read) {
                fromName.setTypeface(null, Typeface.NORMAL)
            } else {
                fromName.setTypeface(fromName.typeface, Typeface.BOLD)
            }
            unreadIndicator.setVisibleOrGone(!read)
            arrivalTime.setIsRead(read)
        }

        fun setArrivalTime(arrivalDate: Date) {
            arrivalTime.setDetailDate(arrivalDate)
        }

        fun setReplyAllIcon(show: Boolean) {
            imageReplyAll.setVisibleOrGone(show)
        }

        /**
         * Unlike setReplyAllIcon, this hides both buttons and nothing here shows them again.
         */
        fun hideActionButtons() {
            imageReplyAll.visibility = View.GONE
            imageMoreAction.visibility = View.GONE
        }

        fun setWarningLabel(show: Boolean) {
            warningLabel.setVisibleOrGone(show)
        }

        fun setRepliedStatusIndicator(@DrawableRes repliedStatusIconRes: Int) {
            // Hides the icon or shows the given drawable, as decided by setResOrGone.
            repliedStatusIndicator.setResOrGone(repliedStatusIconRes)
        }

        fun setNonShareIndicator(value: Boolean) {
            nonShareIndicator.setVisibleOrGone(value)
        }

        fun setAttachmentIndicator(value: Boolean) {
            attachmentIndicator.setVisibleOrGone(value)
        }

        /**
         * On every layout change this builds two squares, actionSize wide, along the top edge at
         * the right, and installs a fresh composite delegate that replaces the previous one.
         */
        fun addOnLayoutChangeListener() {
            val actionSize = resources.getDimensionPixelSize(R.dimen.mail_info__touch_delegate__action_size)

            layout.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val rectReplyAll = Rect(right - actionSize * 2, top, right - actionSize, top + actionSize)
                val rectMoreAction = Rect(right - actionSize, top, right, top + actionSize)

                imageReplyAll.let { replyAll ->
                    TouchDelegateComposite(replyAll).let {
                        it.addDelegate(TouchDelegate(rectReplyAll, replyAll))
                        it.addDelegate(TouchDelegate(rectMoreAction, imageMoreAction))
                        layout.touchDelegate = it
                    }
                }
            }
        }
    }
}
