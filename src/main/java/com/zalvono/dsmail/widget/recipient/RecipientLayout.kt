/*
 * Shows a recipient list that switches between a read-only display child and an editable child,
 * both fed by one EmailAddressManager. The manager is handed to the edit child, and its change
 * stream pushes the current list into the display child, so either side's changes update the
 * display. Tapping in display mode or calling requestEditFocus switches to edit mode. Edit-child
 * events are passed on to three optional listeners. onFinishInflate must run before the set, add
 * and remove methods take effect on screen.
 */
package com.zalvono.dsmail.widget.recipient

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zalvono.dsmail.databinding.RecipientLayoutContentBinding
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.widget.EmailListTextView
import io.reactivex.disposables.Disposable

class RecipientLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Starts as Display. Only setModeAsDisplay and setModeAsEdit change it, and each also swaps
     * which child is VISIBLE and which is GONE.
     */
    private var mMode = Mode.Display
    /**
     * This layout creates it and shares it with the edit child, so the list methods below and the
     * edits made in the child change the same data.
     */
    private val mEmailAddressManager: EmailAddressManager = EmailAddressManager()
    private var mDisposableOnEmailChange: Disposable? = null
    private var mEventListener: EventListener? = null
    private var mOnNeedToScrollViewToVisibleAreaListener: OnNeedToScrollViewToVisibleAreaListener? = null
    private var mDisplayEmailAddressListener: DisplayEmailAddressListener? = null
    private val mViewBinding: RecipientLayoutContentBinding = RecipientLayoutContentBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    private fun getDisplayEmailList(): EmailListTextView {
        return mViewBinding.layoutRecipient
    }

    private fun getEditEmailList(): RecipientEditLayout {
        return mViewBinding.layoutEditRecipient
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        getEditEmailList().setEmailAddressManager(mEmailAddressManager)
        // Subscribing after the manager is handed over means that any change, from
        // setEmailAddressList or from the edit child, redraws the display list with the manager's
        // full list.
        mDisposableOnEmailChange = mEmailAddressManager.observableOnDataChange
            .subscribe {
                // update display email address list when email address list changed.
                getDisplayEmailList().setEmailList(mEmailAddressManager.getEmailAddressList())
            }
        // Sets the starting visibility: the display child is shown and the edit child is gone.
        setModeAsDisplay()
        // A tap switches to edit mode only while displaying. In edit mode this listener does
        // nothing.
        setOnClickListener {
            if (isModeDisplay) {
                requestEditFocus()
            }
        }
        getEditEmailList().setEventListener(object : RecipientEditLayout.EventListener {
            override fun onDisplayEmailAddress(emailAddress: EmailAddress) {
                notifyOnDisplayEmailAddress(emailAddress)
            }

            // When the edit child drops focus, this only returns to display mode. Unlike
            // clearEditFocus, it does not call back into the child.
            override fun onClearEditFocus() {
                if (isModeEdit) {
                    setModeAsDisplay()
                }
            }

            override fun onStartDrag(dragInfo: RecipientDragInfo) {
                notifyOnStartDrag(dragInfo)
            }

            override fun onInterestView(view: View) {
                notifyOnNeedToScrollViewToVisibleArea(view)
            }

            override fun onDataChanged() {
                notifyOnDataChanged()
            }
        })
    }

    fun setOnNeedToScrollViewToVisibleAreaListener(onNeedToScrollViewToVisibleAreaListener: OnNeedToScrollViewToVisibleAreaListener) {
        mOnNeedToScrollViewToVisibleAreaListener = onNeedToScrollViewToVisibleAreaListener
    }

    private fun notifyOnNeedToScrollViewToVisibleArea(view: View) {
        if (mOnNeedToScrollViewToVisibleAreaListener != null) {
            mOnNeedToScrollViewToVisibleAreaListener!!.onNeedScrollView(view = view)
        }
    }

    fun setEventListener(eventListener: EventListener) {
        mEventListener = eventListener
    }

    private fun notifyOnStartDrag(dragInfo: RecipientDragInfo) {
        if (mEventListener != null) {
            mEventListener!!.onStartDrag(dragInfo)
        }
    }

    fun setDisplayEmailAddressListener(displayEmailAddressListener: DisplayEmailAddressListener) {
        mDisplayEmailAddressListener = displayEmailAddressListener
    }

    private fun notifyOnDisplayEmailAddress(emailAddress: EmailAddress) {
        if (mDisplayEmailAddressListener != null) {
            mDisplayEmailAddressListener!!.onDisplayEmailAddress(emailAddress)
        }
    }

    /**
     * Data changes go to the DisplayEmailAddressListener, not the EventListener. With no listener
     * set, they are dropped.
     */
    private fun notifyOnDataChanged() {
        if (mDisplayEmailAddressListener != null) {
            mDisplayEmailAddressListener!!.onDataChanged()
        }
    }

    /**
     * The mode switch comes first so the edit child is visible when it takes focus. requestLayout
     * is needed because the visible child changed.
     */
    fun requestEditFocus() {
        setModeAsEdit()
        getEditEmailList().requestEditFocus()
        requestLayout()
    }

    fun clearEditFocus() {
        setModeAsDisplay()
        getEditEmailList().clearEditFocus()
        requestLayout()
    }

    fun setModeAsDisplay() {
        mMode = Mode.Display
        getDisplayEmailList().visibility = VISIBLE
        getEditEmailList().visibility = GONE
    }

    private fun setModeAsEdit() {
        mMode = Mode.Edit
        getDisplayEmailList().visibility = GONE
        getEditEmailList().visibility = VISIBLE
    }

    private val isModeDisplay: Boolean
        get() = mMode == Mode.Display

    private val isModeEdit: Boolean
        get() = mMode == Mode.Edit

    fun setEmailAddressList(emailAddressList: List<EmailAddress>) {
        mEmailAddressManager.setEmailAddressList(emailAddressList)
    }

    /**
     * Read from the edit child rather than from the manager, so it reflects whatever list that
     * child returns.
     */
    val emailAddressList: List<EmailAddress>
        get() = getEditEmailList().emailAddressList

    fun addEmailAddressList(emailAddAddressList: List<EmailAddress>) {
        mEmailAddressManager.addEmailAddressList(emailAddAddressList)
    }

    fun removeEmailAddressList(removeEmailAddressList: List<EmailAddress>) {
        mEmailAddressManager.removeEmailAddressList(removeEmailAddressList)
    }

    fun setCandidateManager(candidateManager: ContactManager) {
        getEditEmailList().setCandidateManager(candidateManager)
    }

    private enum class Mode {
        Display,
        Edit
    }

    interface EventListener {
        fun onStartDrag(dragInfo: RecipientDragInfo)
    }

    interface OnNeedToScrollViewToVisibleAreaListener {
        fun onNeedScrollView(view: View)
    }

    /**
     * Receives display item changes and data changes of the edited recipients.
     */
    interface DisplayEmailAddressListener {
        fun onDisplayEmailAddress(emailAddress: EmailAddress)
        fun onDataChanged()
    }
}
