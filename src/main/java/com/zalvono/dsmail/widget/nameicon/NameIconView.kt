/*
 * Shows a contact avatar for an email address, with a check mark overlay through Checkable.
 * setEmail reads the current mode once and draws the avatar via ContactAvatarUtils. With a
 * SynoContactManager it subscribes to the contact id map, so the avatar is redrawn on each
 * emission. With any other manager, or null, it draws once with contact id 0. One Disposable field
 * holds that subscription; it is disposed before each setEmail and on detach, so call setModeAs*
 * before setEmail.
 */
package com.zalvono.dsmail.widget.nameicon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zalvono.dsmail.databinding.NameIconBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope

class NameIconView : FrameLayout, Checkable {
    private var mode = Mode.Normal

    private enum class Mode {
        Normal, Selection
    }

    private val viewBinding: NameIconBinding

    internal val photoView: SimpleDraweeView get() = viewBinding.ivPhoto

    private val checkView: View get() = viewBinding.ivCheck

    constructor(context: Context) : super(context) {
        viewBinding = NameIconBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        viewBinding = NameIconBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        viewBinding = NameIconBinding.inflate(LayoutInflater.from(context), this)
    }

    fun setEmail(emailAddress: EmailAddress?, synoContactManager: AbstractSynoContactManager?, coroutineScope: CoroutineScope?) {
        // Mode is captured here, so a later setModeAs* call only takes effect at the next
        // setEmail.
        val isModeSelection = isModeSelection()
        if (synoContactManager is SynoContactManager) {
            // Drops the earlier subscription so an older address can no longer redraw this view.
            disposableOnContactIdMap?.dispose()

            disposableOnContactIdMap = synoContactManager.observableContactIdMapForAvatar
                .subscribe { contactIdMap ->
                    val contactId = emailAddress?.let { contactIdMap[it.address] } ?: 0
                    // contactId is 0 when emailAddress is null or its address is not a key in the
                    // map.
                    val contactInfo = getContactInfoForAvatar(emailAddress, contactId)
                    ContactAvatarUtils.showContactAvatar(coroutineScope, photoView, contactInfo, isModeSelection)
                }
        } else {
            // Also disposed here so a leftover subscription cannot overwrite the one-time avatar
            // drawn below.
            disposableOnContactIdMap?.dispose()
            val contactInfo = getContactInfoForAvatar(emailAddress)
            ContactAvatarUtils.showContactAvatar(coroutineScope, photoView, contactInfo, isModeSelection)
        }
    }

    private var disposableOnContactIdMap: Disposable? = null

    /**
     * A null emailAddress gives an empty fullName and a null primaryMail; contactId defaults to 0
     * when no map lookup was made.
     */
    internal fun getContactInfoForAvatar(emailAddress: EmailAddress?, contactId: Int = 0): ContactAvatarUtils.ContactInfoForAvatar {
        return object : ContactAvatarUtils.ContactInfoForAvatar {
            override val contactId: Int = contactId
            override val fullName: String = emailAddress?.name.orEmpty()
            override val primaryMail: String? = emailAddress?.address
        }
    }

    private var isChecked: Boolean = false

    fun setModeAsNormal() {
        mode = Mode.Normal
    }

    fun setModeAsSelection() {
        mode = Mode.Selection
    }

    private fun isModeSelection(): Boolean {
        return mode == Mode.Selection
    }

    override fun setChecked(checked: Boolean) {
        isChecked = checked
        // The check view is shown only while checked and is gone otherwise.
        checkView.setVisibleOrGone(checked)
    }

    override fun isChecked(): Boolean {
        return isChecked
    }

    override fun toggle() {
        setChecked(!isChecked)
    }

    override fun onDetachedFromWindow() {
        // After detaching, the avatar gets no more updates until setEmail is called again.
        disposableOnContactIdMap?.dispose()
        super.onDetachedFromWindow()
    }
}
