/*
 * A composer header view that holds the sender spinner, the To, Cc and Bcc recipient layouts and
 * the subject field, all inflated from one binding. Each recipient layout reports scroll requests
 * and displayed addresses through two shared listener objects; this view turns scroll requests
 * into offsets against its parent and passes them on to its own listeners. The Cc/Bcc section
 * opens and closes with a toggle icon, and the icon is hidden while either list has addresses.
 * Sender changes go out on a subject that callers get from getObservableOnSenderChange. The view
 * is also the RecipientSource, reading the current address lists straight from the three layouts.
 */
package com.zalvono.dsmail.widget.composer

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
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.address.RecipientSource
import com.zalvono.dsmail.widget.recipient.RecipientLayout
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ComposerHeaderView : LinearLayout, RecipientSource {

    interface OnNeedScrollListener {
        fun onNeedScroll(scrollOffset: Int)
    }
    
    interface DisplayEmailAddressListener {
        fun onDisplayEmailAddress(emailAddress: EmailAddress)
    }

    private var mOnNeedScrollListener: OnNeedScrollListener? = null
    private var mDisplayEmailAddressListener: DisplayEmailAddressListener? = null
    /**
     * A PublishSubject has no replay, so subscribers see only selections made after they
     * subscribe; every value sent is true.
     */
    private val mSubjectOnSenderChange: Subject<Boolean> = PublishSubject.create()

    private val mViewBinding: ComposerHeaderViewContentBinding
    private val layoutFrom get(): View = mViewBinding.layoutFrom
    private val spinnerFrom get(): Spinner = mViewBinding.spFrom
    val editTextViewTo get(): RecipientLayout = mViewBinding.retTo
    val editTextViewCc get(): RecipientLayout = mViewBinding.retCc
    val editTextViewBcc get(): RecipientLayout = mViewBinding.retBcc
    val anchorToBase get(): View = mViewBinding.anchorToBase
    val anchorSubjectBase get(): View = mViewBinding.anchorSubjectBase
    private val editTextSubject get(): EditText = mViewBinding.etSubject
    private val layoutCcBcc get(): ViewGroup = mViewBinding.layoutCcBcc
    private val imageViewToggleCcBcc get(): ImageView = mViewBinding.ivToggleCcBcc

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
        // Inflates the content straight into this layout; the binding's views exist from here on,
        // so the getters above are safe once construction ends.
        mViewBinding = ComposerHeaderViewContentBinding.inflate(LayoutInflater.from(context), this)
        imageViewToggleCcBcc.setOnClickListener { onClickToggle() }
    }

    fun getObservableOnSenderChange(): Observable<Boolean> {
        return mSubjectOnSenderChange
    }

    private fun onClickToggle() {
        // Chooses expand or shrink from the section's current visibility, not from a stored flag.
        if (layoutCcBcc.visibility == View.GONE) {
            expandRecipient()
        } else {
            shrinkRecipient()
        }
    }

    /**
     * Android calls onFinishInflate only when this view is inflated from XML, so the listeners are
     * attached only in that case; by then the listener properties declared below have been
     * initialized.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        editTextViewTo.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)
        editTextViewCc.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)
        editTextViewBcc.setOnNeedToScrollViewToVisibleAreaListener(mOnNeedCheckScrollListener)
        editTextViewTo.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)
        editTextViewCc.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)
        editTextViewBcc.setDisplayEmailAddressListener(mRecipientLayoutDisplayEmailAddressListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measured height can come out larger than the bound given by the parent.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // let the content take its full height instead of the bounded one
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setOnNeedScrollListener(listener: OnNeedScrollListener) {
        mOnNeedScrollListener = listener
    }

    private fun notifyOnNeedScroll(scrollOffset: Int) {
        mOnNeedScrollListener?.onNeedScroll(scrollOffset)
    }

    fun setDisplayEmailAddressListener(displayEmailAddressListener: DisplayEmailAddressListener) {
        mDisplayEmailAddressListener = displayEmailAddressListener
    }

    private fun notifyOnDisplayEmailAddress(emailAddress: EmailAddress) {
        mDisplayEmailAddressListener?.onDisplayEmailAddress(emailAddress)
    }

    /**
     * One instance is shared by all three recipient layouts; its two arrays are reused on every
     * call instead of allocated each time.
     */
    private val mOnNeedCheckScrollListener = object : RecipientLayout.OnNeedToScrollViewToVisibleAreaListener {

        var locInWindow = IntArray(2)
        var locParentInWindow = IntArray(2)

        // Compares window y-coordinates of the child and of this header's parent, which must be a
        // View or check throws. Above the parent's top gives a negative offset: child top 100,
        // parent top 150 gives -50. Below its bottom gives a positive one: child top 400 and
        // height 80, parent top 150 and height 300, gives 480 - 450 = 30. Fully inside sends
        // nothing.
        override fun onNeedScrollView(view: View) {
            val viewParent = parent
            check(viewParent is View)
            val v = viewParent
            view.getLocationInWindow(locInWindow)
            v.getLocationInWindow(locParentInWindow)
            if (locInWindow[1] < locParentInWindow[1]) {
                notifyOnNeedScroll(locInWindow[1] - locParentInWindow[1])
            } else if (locInWindow[1] + view.height > locParentInWindow[1] + v.height) {
                notifyOnNeedScroll(locInWindow[1] + view.height - (locParentInWindow[1] + v.height))
            }
        }
    }

    private val mRecipientLayoutDisplayEmailAddressListener = object : RecipientLayout.DisplayEmailAddressListener {
        override fun onDisplayEmailAddress(emailAddress: EmailAddress) {
            notifyOnDisplayEmailAddress(emailAddress)
        }

        // Any change in a recipient list runs the icon check again, so the toggle hides once Cc or
        // Bcc gets an address.
        override fun onDataChanged() {
            adjustToggleIconVisibility()
        }
    }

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
        editTextViewTo.requestEditFocus()
    }

    private fun requestFocusOnCc() {
        editTextViewCc.requestEditFocus()
    }

    /**
     * Opening moves focus into Cc, and closing moves it back to To, so focus never stays in a
     * hidden field.
     */
    private fun expandRecipient() {
        imageViewToggleCcBcc.setImageResource(R.drawable.bt_s_expand_open)
        layoutCcBcc.visibility = View.VISIBLE
        requestFocusOnCc()
    }

    private fun shrinkRecipient() {
        imageViewToggleCcBcc.setImageResource(R.drawable.bt_s_expand_close)
        layoutCcBcc.visibility = View.GONE
        requestFocusOnTo()
    }

    /**
     * INVISIBLE keeps the icon's space, so the row does not shift. While Cc or Bcc has addresses,
     * the user cannot close the section.
     */
    private fun adjustToggleIconVisibility() {
        if (isWithCcBcc()) {
            imageViewToggleCcBcc.visibility = View.INVISIBLE
        } else {
            imageViewToggleCcBcc.visibility = View.VISIBLE
        }
    }

    /**
     * selectedItem is null before setFromAdapter has set an adapter, and check then throws
     * IllegalStateException, so call setFromAdapter first.
     */
    val fromAccount: SettingSmtp.AccountInfo
        get() {
            val item = spinnerFrom.selectedItem
            check(item is SettingSmtp.AccountInfo)
            return item
        }

    /**
     * The given account is added to the list if equals finds no match, so getPosition always finds
     * it. The From row shows only when there are two or more accounts.
     */
    fun setFromAdapter(smtpAccountList: List<SettingSmtp.AccountInfo>, fromAccount: SettingSmtp.AccountInfo) {
        val listWithFromAccount = smtpAccountList.toMutableList()
        if (!listWithFromAccount.contains(fromAccount)) {
            listWithFromAccount.add(fromAccount)
        }
        val adapter = ArrayAdapter(context, R.layout.composer_item_spinner_from, listWithFromAccount)
        val position = adapter.getPosition(fromAccount)
        spinnerFrom.adapter = adapter
        spinnerFrom.setSelection(position)
        layoutFrom.setVisibleOrGone(adapter.count > 1)

        // Each selection callback from the spinner emits true.
        spinnerFrom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mSubjectOnSenderChange.onNext(true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The view itself is returned, so its lists are read live and are not a snapshot.
     */
    val recipientSource: RecipientSource
        get() = this

    var subject: String
        get() = editTextSubject.text.toString()
        set(value) {
            editTextSubject.setText(value)
        }

    fun setRecipients(recipients: RecipientSource) {
        setRecipients(recipients.to, recipients.cc, recipients.bcc)
    }

    /**
     * The section opens only when Cc or Bcc is non-empty; empty lists never close it if it is
     * already open.
     */
    fun setRecipients(toList: List<EmailAddress>, ccList: List<EmailAddress>, bccList: List<EmailAddress>) {
        editTextViewTo.setEmailAddressList(toList)
        editTextViewCc.setEmailAddressList(ccList)
        editTextViewBcc.setEmailAddressList(bccList)
        if (isWithCcBcc()) expandRecipient()
    }

    /**
     * Only the To layout is disabled. The toggle is set to GONE, so the user can no longer open or
     * close the Cc/Bcc section.
     */
    fun disableRecipients() {
        editTextViewTo.isEnabled = false
        imageViewToggleCcBcc.visibility = View.GONE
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
     * True if any of To, Cc or Bcc holds at least one address.
     */
    fun isWithRecipient(): Boolean {
        return to.isNotEmpty() || isWithCcBcc()
    }

    private fun isWithCcBcc(): Boolean {
        return cc.isNotEmpty() || bcc.isNotEmpty()
    }

    /**
     * top is measured from the anchor's own parent, so these offsets are relative to that parent
     * and not to the window.
     */
    val toOffset: Int
        get() = anchorToBase.top

    val subjectOffset: Int
        get() = anchorSubjectBase.top
}
