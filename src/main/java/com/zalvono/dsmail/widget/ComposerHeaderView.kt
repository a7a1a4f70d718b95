/*
 * A vertical compose-screen header that holds the sender spinner, the To/Cc/Bcc recipient layouts,
 * a subject field and a collapsed recipient summary, and it is itself the RecipientSource the
 * message reads from. The init block inflates the binding into this layout. onFinishInflate then
 * attaches one shared scroll listener and one shared display listener to all three recipient
 * layouts, and those listeners forward events to whatever the host registered through the two
 * setters. Expanding or shrinking swaps the editors for the summary, which is rebuilt from the
 * current recipient lists. Sender changes reach observableOnSenderChange only after setFromAdapter
 * has installed the spinner adapter and its listener.
 */
package com.zalvono.dsmail.widget

import android.content.Context
import android.text.util.Rfc822Token
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ComposerHeaderViewContentBinding
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.data.EmailAddress
import com.zalvono.dsmail.model.data.RecipientSource
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.util.setVisibleOrGone
import com.zalvono.dsmail.widget.recipient.RecipientLayout
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ComposerHeaderView : LinearLayout, RecipientSource {
    private val layoutFrom: View
        get() = mViewBinding.layoutFrom
    private val spinnerFrom: Spinner
        get() = mViewBinding.spFrom
    val editTextViewTo: RecipientLayout
        get() = mViewBinding.retTo.root
    val editTextViewCc: RecipientLayout
        get() = mViewBinding.retCc.root
    val editTextViewBcc: RecipientLayout
        get() = mViewBinding.retBcc.root
    val anchorToBase: View
        get() = mViewBinding.anchorToBase
    val anchorSubjectBase: View
        get() = mViewBinding.anchorSubjectBase
    private val editTextSubject: EditText
        get() = mViewBinding.etSubject
    private val layoutCcBcc: ViewGroup
        get() = mViewBinding.layoutCcBcc
    private val imageViewToggleCcBcc: ImageView
        get() = mViewBinding.ivToggleCcBcc
    private val recipientSummary: EmailListTextView
        get() = mViewBinding.layoutRecipientSummary
    /**
     * Assigned only in the init block, so every binding-backed getter above is valid from then on,
     * including inside the constructor body.
     */
    private val mViewBinding: ComposerHeaderViewContentBinding
    private var mOnNeedScrollListener: OnNeedScrollListener? = null
    private var mDisplayEmailAddressListener: DisplayEmailAddressListener? = null
    /**
     * Throws IllegalStateException when the spinner has no selection, such as before
     * setFromAdapter or after an empty account list, or when the selected item is not an
     * AccountInfo.
     */
    val fromAccount: SettingSmtp.AccountInfo
        get() {
            val selectedItem = spinnerFrom.selectedItem
            check(selectedItem is SettingSmtp.AccountInfo)
            return selectedItem
        }
    /**
     * A PublishSubject keeps nothing, so a subscriber sees only sender changes made after it
     * subscribes.
     */
    private val mSubjectOnSenderChange: Subject<SettingSmtp.AccountInfo> = PublishSubject.create()
    /**
     * These two buffers belong to the single shared listener and are overwritten on every call, so
     * their contents are valid only inside one onNeedScrollView run.
     */
    private val mOnNeedCheckScrollListener = object : RecipientLayout.OnNeedToScrollViewToVisibleAreaListener {
        var locInWindow = IntArray(2)
        var locParentInWindow = IntArray(2)

        // Compares window coordinates of the view against this header's parent. For example, with
        // the parent top at 150 and the view top at 100, the offset is -50. With the parent
        // spanning 150 to 550 and a view at 520 with height 60, the offset is 580 - 550 = 30. A
        // view that is fully inside reports nothing.
        override fun onNeedScrollView(view: View) {
            // The check throws IllegalStateException if the header has no View parent, for example
            // while it is detached.
            val parent = this@ComposerHeaderView.parent
            check(parent is View)
            view.getLocationInWindow(locInWindow)
            parent.getLocationInWindow(locParentInWindow)
            if (locInWindow[1] < locParentInWindow[1]) {
                this@ComposerHeaderView.notifyOnNeedScroll(locInWindow[1] - locParentInWindow[1])
            } else if (locInWindow[1] + view.height > locParentInWindow[1] + parent.height) {
                this@ComposerHeaderView.notifyOnNeedScroll(locInWindow[1] + view.height - (locParentInWindow[1] + parent.height))
            }
        }
    }
    private val mRecipientLayoutDisplayEmailAddressListener = object : RecipientLayout.DisplayEmailAddressListener {
        override fun onDisplayEmailAddress(emailAddress: EmailAddress) {
            this@ComposerHeaderView.notifyOnDisplayEmailAddress(emailAddress)
        }

        // Data changes are ignored here, so a visible summary is refreshed only by shrinkRecipient
        // or setRecipients.
        override fun onDataChanged() {

        }
    }

    /**
     * The expanded state is not stored anywhere. It is read from the Cc/Bcc container's
     * visibility, so anything else that changes that visibility also flips what the toggle does
     * next.
     */
    internal fun onClickToggle() {
        if (layoutCcBcc.visibility == View.GONE) {
            expandRecipient()
        } else {
            shrinkRecipient()
        }
    }

    /**
     * Tapping the collapsed summary always expands, never shrinks, and it puts editing focus into
     * To.
     */
    internal fun onClickSummary() {
        expandRecipient()
        editTextViewTo.requestEditFocus()
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    init {
        orientation = LinearLayout.VERTICAL
        mViewBinding = ComposerHeaderViewContentBinding.inflate(LayoutInflater.from(context), this)

        imageViewToggleCcBcc.setOnClickListener { onClickToggle() }
        recipientSummary.setOnClickListener { onClickSummary() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        editTextViewTo.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)
        editTextViewCc.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)
        editTextViewBcc.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)

        editTextViewTo.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)
        editTextViewCc.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)
        editTextViewBcc.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)

    }

    /**
     * Other modes, including EXACTLY, are passed on unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A bounded height is measured as unspecified so the header takes its full content height
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setOnNeedScrollListener(listener: OnNeedScrollListener) {
        mOnNeedScrollListener = listener
    }

    /**
     * Does nothing when no listener is set. A negative offset means the view sits above the
     * parent's visible top, and a positive offset means it extends below the parent's bottom.
     */
    internal fun notifyOnNeedScroll(scrollOffset: Int) {
        if (mOnNeedScrollListener != null) {
            mOnNeedScrollListener!!.onNeedScroll(scrollOffset)
        }
    }

    fun setDisplayEmailAddressListener(displayEmailAddressListener: DisplayEmailAddressListener) {
        this.mDisplayEmailAddressListener = displayEmailAddressListener
    }

    internal fun notifyOnDisplayEmailAddress(emailAddress: EmailAddress) {
        if (mDisplayEmailAddressListener != null) {
            mDisplayEmailAddressListener!!.onDisplayEmailAddress(emailAddress)
        }
    }

    /**
     * The same ContactManager instance is handed to all three recipient layouts.
     */
    fun setCandidateManager(contactManager: ContactManager) {
        editTextViewTo.setCandidateManager(contactManager)
        editTextViewCc.setCandidateManager(contactManager)
        editTextViewBcc.setCandidateManager(contactManager)
    }

    fun clearEditFocus() {
        editTextViewTo.clearEditFocus()
        editTextViewCc.clearEditFocus()
        editTextViewBcc.clearEditFocus()
    }

    fun requestFocusOnTo() {
        expandRecipient()
        editTextViewTo.requestEditFocus()
    }

    /**
     * Shows To and Cc/Bcc together and hides the summary. It does not clear the summary's content.
     */
    private fun expandRecipient() {
        imageViewToggleCcBcc.setImageResource(R.drawable.bt_s_expand_close)
        editTextViewTo.visibility = View.VISIBLE
        layoutCcBcc.visibility = View.VISIBLE
        recipientSummary.visibility = View.GONE
    }

    /**
     * Hides the editors, then rebuilds the summary so it lists To, then Cc, then Bcc addresses in
     * that order, including any duplicates across fields.
     */
    private fun shrinkRecipient() {
        imageViewToggleCcBcc.setImageResource(R.drawable.bt_s_expand_open)
        editTextViewTo.visibility = View.GONE
        layoutCcBcc.visibility = View.GONE
        recipientSummary.visibility = View.VISIBLE
        setupRecipientSummary()
    }

    private fun setupRecipientSummary() {
        val emailList = ArrayList<EmailAddress>()
        emailList.addAll(editTextViewTo.emailAddressList)
        emailList.addAll(editTextViewCc.emailAddressList)
        emailList.addAll(editTextViewBcc.emailAddressList)
        recipientSummary.setEmailList(emailList)
    }

    /**
     * The selected position comes from ArrayAdapter.getPosition, which matches fromToken by equals
     * against the list. The From row stays hidden unless there are at least two accounts. Each
     * call replaces the adapter and the selection listener.
     */
    fun setFromAdapter(fromTokenList: List<SettingSmtp.AccountInfo>, fromToken: SettingSmtp.AccountInfo) {
        val fromAdapter = ArrayAdapter<SettingSmtp.AccountInfo>(context, R.layout.composer_item_spinner_from, fromTokenList)
        val selection = fromAdapter.getPosition(fromToken)
        spinnerFrom.adapter = fromAdapter
        spinnerFrom.setSelection(selection)
        setVisibleOrGone(layoutFrom, fromAdapter.count > 1)
        spinnerFrom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reads the spinner's current item through fromAccount instead of using position,
                // so the same check applies here.
                val accountInfo = fromAccount
                mSubjectOnSenderChange.onNext(accountInfo)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    fun setRecipients(recipients: RecipientSource) {
        setRecipients(recipients.to, recipients.cc, recipients.bcc)
    }

    /**
     * Updating the summary here keeps the collapsed view in step with the lists just set, even
     * while the header is expanded.
     */
    fun setRecipients(toList: List<EmailAddress>, ccList: List<EmailAddress>, bccList: List<EmailAddress>) {
        editTextViewTo.setEmailAddressList(toList)
        editTextViewCc.setEmailAddressList(ccList)
        editTextViewBcc.setEmailAddressList(bccList)
        setupRecipientSummary()
    }

    val fromToken: Rfc822Token
        get() = fromAccount.rfc822Token

    override val to: List<EmailAddress>
        get() = editTextViewTo.emailAddressList

    override val cc: List<EmailAddress>
        get() = editTextViewCc.emailAddressList

    override val bcc: List<EmailAddress>
        get() = editTextViewBcc.emailAddressList

    /**
     * The getter returns a snapshot string, and the setter replaces the whole field text.
     */
    var subject: String
        get() = editTextSubject.text.toString()
        set(subject) = editTextSubject.setText(subject)

    val recipientSource: RecipientSource
        get() = this

    interface OnNeedScrollListener {
        fun onNeedScroll(scrollOffset: Int)
    }

    interface DisplayEmailAddressListener {
        fun onDisplayEmailAddress(emailAddress: EmailAddress)
    }

    /**
     * The anchor's top edge relative to its own parent, which is meaningful only after layout has
     * run.
     */
    val toOffset: Int
        get() = anchorToBase.top

    val subjectOffset: Int
        get() = anchorSubjectBase.top

    /**
     * Exposed as a plain Observable, so callers can subscribe but cannot emit sender changes
     * themselves.
     */
    val observableOnSenderChange: Observable<SettingSmtp.AccountInfo>
        get() = mSubjectOnSenderChange

}
