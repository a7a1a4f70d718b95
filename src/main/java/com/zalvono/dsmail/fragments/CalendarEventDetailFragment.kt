/*
 * Shows one calendar event's details in a dialog and turns every user action into an intent sent
 * to the view model. onCreate initializes the view model from the fragment arguments.
 * onViewCreated wires the toolbar, lists, snackbar and reply buttons, then starts three collectors
 * on the view model's uiState: one rebinds every section when the event info changes, one locks
 * input while processing, and one runs one-shot UI events and reports each back by id. The parent
 * fragment must supply the navigation and host callback objects, which are looked up on every use
 * and may be null. Every close path goes through dismissIfNotProcessing, so the dialog stays open
 * while work is in progress.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CalendarDetailAttachmentAdapter
import com.zalvono.dsmail.adapters.CalendarDetailParticipantAdapter
import com.zalvono.dsmail.databinding.FragmentCalendarEventDetailBinding
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.fragments.controller.CalendarViewNavigation
import com.zalvono.dsmail.fragments.controller.HostCalendarViewCallback
import com.zalvono.dsmail.fragments.controller.HostCalendarViewComponentProvider
import com.zalvono.dsmail.model.calendar.CalendarEventUiUtil
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation.GPS
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus.ACCEPTED
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus.DECLINED
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus.TENTATIVE
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus.UNKNOWN
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.runtime.AppStateManager
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.file.OpenFileHelper
import com.zalvono.dsmail.viewmodel.CalendarEventDetailInfo
import com.zalvono.dsmail.viewmodel.CalendarEventDetailIntent
import com.zalvono.dsmail.viewmodel.CalendarEventDetailUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventDetailViewModel
import com.zalvono.dsmail.widget.SnackbarHelper
import com.zalvono.dsmail.widget.span.CustomURLSpan
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Dialog fragment that must be a child of a fragment implementing
 * HostCalendarViewComponentProvider; onAttach rejects any other parent.
 */
class CalendarEventDetailFragment : BaseDialogFragment() {

    companion object {
        private const val LOG_TAG = "CalendarEventDetailFragment"
        /**
         * Participant count above which the expand row appears, and the number of rows shown while
         * collapsed. With 13 participants the row shows, the collapsed text gets "3", and the list
         * holds the first 10.
         */
        private const val EXPAND_PARTICIPANTS_THRESHOLD = 10
    }

    /**
     * Scoped to this fragment, so it survives view recreation and configuration changes together
     * with its state.
     */
    internal val viewModel: CalendarEventDetailViewModel by viewModels()
    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var hostCalendarViewComponentProvider: HostCalendarViewComponentProvider

    /**
     * Non-null only between onCreateView and onDestroyView; viewBinding throws
     * IllegalStateException through checkNotNull when read outside that window.
     */
    private var _viewBinding: FragmentCalendarEventDetailBinding? = null
    private val viewBinding: FragmentCalendarEventDetailBinding
        get() = checkNotNull(_viewBinding)

    /**
     * Read again through get() on each access and may be null, so every caller uses a safe call
     * and skips the action when nothing is there.
     */
    private val calendarNavigation: CalendarViewNavigation?
        get() = hostCalendarViewComponentProvider.calendarViewNavigation.get()

    private val calendarHostCallback: HostCalendarViewCallback?
        get() = hostCalendarViewComponentProvider.hostCalendarViewCallback.get()

    /**
     * Created on first use and kept across view recreation; initAdapters attaches them to the new
     * RecyclerViews each time the view is built.
     */
    private val attachmentAdapter by lazy { CalendarDetailAttachmentAdapter(viewModel) }
    private val participantAdapter by lazy { CalendarDetailParticipantAdapter(viewModel) }

    /**
     * The snackbar helper lives with the view and is cleared in onDestroyView, while the file
     * helper lives from onAttach to onDetach.
     */
    private var snackbarHelper: SnackbarHelper? = null
    private var openFileHelper: OpenFileHelper? = null

    /**
     * Re-initializes the view model with another event; the running collectors then rebind the
     * screen from the new state.
     */
    fun resetEvent(ifCalendarDateTimeIdentify: IfCalendarDateTimeIdentify) {
        viewModel.initialize(ifCalendarDateTimeIdentify.toCalendarDateTimeIdentifyBundle())
    }

    /**
     * The view model decides whether the event is gone, and any resulting action reaches this
     * fragment as a UI state event.
     */
    fun closeIfEventNotExists() {
        viewModel.dispatch(CalendarEventDetailIntent.CloseIfEventNotExists)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created in onCreateDialog, or the style would not apply.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
        // requireArguments throws if the fragment was created without an arguments bundle.
        viewModel.initialize(requireArguments())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        openFileHelper = OpenFileHelper(context)

        // A null parent (shown as "null") or one without the interface fails here with
        // ClassCastException.
        val parent = parentFragment
        if (parent is HostCalendarViewComponentProvider) {
            hostCalendarViewComponentProvider = parent
        } else {
            throw ClassCastException(
                parent.toString() + " must implement " + HostCalendarViewComponentProvider::class.java
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // For handling system back
        if (dialog is ComponentDialog) {
            // The callback is tied to this fragment's lifecycle and consumes every back press;
            // while processing it does nothing, so back presses are swallowed until work ends.
            dialog.onBackPressedDispatcher.addCallback(this) {
                dismissIfNotProcessing()
            }
        } else {
            // No callback is registered in this case, so back presses are not held back by the
            // processing check.
            LogUtil.e(LOG_TAG, "$dialog is not ComponentDialog")
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the dialog fragment adds the returned view itself.
        _viewBinding = FragmentCalendarEventDetailBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar menu must be inflated before the collectors start, since
        // invalidateToolbarMenu and collectProcessing look up and change its items.
        initToolbar()
        initAdapters()
        initSnackbarHelper()
        initInvitedStatus()
        // The scope is tied to the view lifecycle, so collection stops in onDestroyView before the
        // binding is nulled. Each collector gets its own child coroutine because collect never
        // returns; calling them in sequence would let only the first one run.
        viewLifecycleOwner.lifecycleScope.launch {
            listOf(
                ::collectEventDetailInfo,
                ::collectProcessing,
                ::collectUiStateEvents,
            ).forEach { collectUiState ->
                launch { collectUiState() }
            }
        }
    }

    override fun onDestroyView() {
        // Both view-bound references are dropped before super so nothing keeps the destroyed view
        // alive.
        snackbarHelper = null
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        openFileHelper = null
        super.onDetach()
    }

    private fun initToolbar() {
        viewBinding.toolbar.apply {
            // The navigation icon uses the same processing check as the system back button.
            setNavigationOnClickListener {
                dismissIfNotProcessing()
            }
            inflateMenu(R.menu.calendar_event_detail)
            setOnMenuItemClickListener(::onMenuItemClicked)
        }
    }

    /**
     * Edit shows only for writable events. Delete also needs the invite status to be UNKNOWN. Hide
     * and unhide are mutually exclusive and follow isVisibleEvent.
     */
    private fun invalidateToolbarMenu() {
        val eventInfo = viewModel.uiState.value.calendarEventDetailInfo
        viewBinding.toolbar.run {
            menu.findItem(R.id.action_edit).isVisible = eventInfo.isWritable
            menu.findItem(R.id.action_delete).isVisible =
                eventInfo.isWritable && eventInfo.inviteStatus == UNKNOWN
            // With isVisibleEvent true, Hide is shown and Unhide is hidden; with false, the
            // reverse.
            eventInfo.isVisibleEvent.let {
                menu.findItem(R.id.action_hide).isVisible = it
                menu.findItem(R.id.action_unhide).isVisible = !it
            }
        }
    }

    private fun initAdapters() {
        viewBinding.attachmentList.adapter = attachmentAdapter
        viewBinding.participantList.adapter = participantAdapter
    }

    private fun initSnackbarHelper() {
        snackbarHelper = SnackbarHelper.generateInstance(viewBinding.root)
    }

    private fun initInvitedStatus() {
        // An activated button marks the reply already chosen, so tapping it again sends nothing
        // and only a different reply dispatches UpdateInviteStatus.
        fun createClickListener(inviteStatus: CalendarInviteStatus): View.OnClickListener =
            View.OnClickListener { view ->
                when {
                    view.isActivated -> return@OnClickListener
                    else -> viewModel.dispatch(
                        CalendarEventDetailIntent.UpdateInviteStatus(inviteStatus)
                    )
                }
            }
        viewBinding.run {
            yes.setOnClickListener(
                createClickListener(CalendarInviteStatus.ACCEPTED))
            maybe.setOnClickListener(
                createClickListener(CalendarInviteStatus.TENTATIVE))
            no.setOnClickListener(
                createClickListener(CalendarInviteStatus.DECLINED))
        }
    }

    /**
     * distinctUntilChanged compares the info with equals, so changes to isProcessing or to the
     * event list alone do not cause a rebind.
     */
    private suspend fun collectEventDetailInfo() {
        viewModel.uiState
            .map { it.calendarEventDetailInfo }
            .distinctUntilChanged()
            .collect { eventInfo ->
                invalidateToolbarMenu()
                bindMainInfo(eventInfo)
                bindSourceMessage(eventInfo)
                bindNecessaryInfo(eventInfo)
                bindOptionalInfo(eventInfo)
            }
    }

    /**
     * While processing, every toolbar item and all three reply buttons are disabled and the
     * progress bar shows; all are enabled again when the flag clears. Menu visibility is left
     * unchanged.
     */
    private suspend fun collectProcessing() {
        viewModel.uiState
            .map { it.isProcessing }
            .distinctUntilChanged()
            .collect { isProcessing ->
                viewBinding.run {
                    toolbar.menu.run {
                        for (i in 0 until size()) {
                            getItem(i).isEnabled = isProcessing.not()
                        }
                    }
                    listOf(yes, maybe, no).forEach { button ->
                        button.isEnabled = isProcessing.not()
                    }
                    progressBar.setVisibleOrGone(isProcessing)
                }
            }
    }

    /**
     * Each emission handles only the head of the list. If eventConsumed produces a list without
     * that entry, the new emission handles the next event. An unchanged list does not emit again
     * because of distinctUntilChanged.
     */
    private suspend fun collectUiStateEvents() {
        viewModel.uiState
            .map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { uiStateEvents ->
                uiStateEvents.firstOrNull()?.let { pendingEvent ->
                    consumeEvent(pendingEvent)
                    viewModel.eventConsumed(pendingEvent.id)
                }
            }
    }

    /**
     * Turns each one-shot event into a UI action. Events whose context or activity lookup returns
     * null are skipped here but still reported as consumed by the collector.
     */
    private fun consumeEvent(uiStateEvent: CalendarEventDetailUiStateEvent) {
        when (uiStateEvent) {
            is CalendarEventDetailUiStateEvent.NavigationBack -> {
                dismissIfNotProcessing()
            }
            is CalendarEventDetailUiStateEvent.OnEventChanged -> {
                calendarHostCallback?.onEventChanged(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            }
            is CalendarEventDetailUiStateEvent.OnEventRemoved -> {
                calendarHostCallback?.onEventRemoved(uiStateEvent.calendarEvent, uiStateEvent.isDbUpdated)
            }
            is CalendarEventDetailUiStateEvent.EventEditFragmentNavigation -> {
                calendarNavigation?.showEventEditFragment(uiStateEvent.argument)
            }
            is CalendarEventDetailUiStateEvent.OpenUrl -> {
                openUrl(uiStateEvent.url)
            }
            is CalendarEventDetailUiStateEvent.OpenFile -> {
                openFile(uiStateEvent.uri, uiStateEvent.filename)
            }
            is CalendarEventDetailUiStateEvent.ShowDeleteConfirm -> {
                // The plain confirmation sends a null policy, while ShowDeleteApplyPolicy below
                // sends the policy the user picked.
                CalendarEventUiUtil.showDeleteConfirmDialog(activity) {
                    viewModel.dispatch(CalendarEventDetailIntent.DeleteEventWithPolicy(null))
                }
            }
            is CalendarEventDetailUiStateEvent.ShowDeleteApplyPolicy -> {
                // The boolean passed to the policy dialog is true for delete and false for the
                // reply update below.
                val context = context ?: return
                CalendarEventUiUtil.showApplyPolicyDialog(
                    context, uiStateEvent.applyPolicyList, true
                ) { applyPolicy ->
                    viewModel.dispatch(CalendarEventDetailIntent.DeleteEventWithPolicy(applyPolicy))
                }
            }
            is CalendarEventDetailUiStateEvent.ShowUpdateInviteStatusApplyPolicy -> {
                val context = context ?: return
                CalendarEventUiUtil.showApplyPolicyDialog(
                    context, uiStateEvent.applyPolicyList, false
                ) { applyPolicy ->
                    viewModel.dispatch(
                        CalendarEventDetailIntent.UpdateInviteStatusWithPolicy(
                            applyPolicy,
                            uiStateEvent.inviteStatus
                        )
                    )
                }
            }
            is CalendarEventDetailUiStateEvent.ShowMessage -> {
                snackbarHelper?.showSimpleMessage(uiStateEvent.message)
            }
            is CalendarEventDetailUiStateEvent.ShowMessageAndLeave -> {
                // The message is handed to AppStateManager so it outlives this dialog. It is
                // stored even if processing keeps the dialog open.
                AppStateManager.getInstance().setAsSimpleMessage(uiStateEvent.message)
                dismissIfNotProcessing()
            }
            is CalendarEventDetailUiStateEvent.ShowErrorMessage -> {
                showErrorDialog(uiStateEvent.title, uiStateEvent.message)
            }
            is CalendarEventDetailUiStateEvent.SourceMessageNavigation -> {
                navigateToSourceMessage(uiStateEvent.navigationMailInfo)
            }
            is CalendarEventDetailUiStateEvent.ConfirmSendInviteMail -> {
                calendarHostCallback?.confirmSendInviteMail(uiStateEvent.inviteMailInfo, uiStateEvent.participantMailMap)
            }
            is CalendarEventDetailUiStateEvent.ConfirmServerSendMailOnDelete -> {
                confirmSendMailOnSync(uiStateEvent.calendarSync)
            }
            is CalendarEventDetailUiStateEvent.ShowNoInviteMailSenderError -> {
                // The activity may be null here; it is wrapped as it is.
                CalendarInviteMailUtil.showNoInviteMailSenderError(WeakReference(activity))
            }
        }
    }

    private fun navigateToSourceMessage(navigationMailInfo: NavigationMailInfo) {
        // Without an activity the source message is not opened.
        val activity = activity ?: return
        val intent = LaunchUtils.getLaunchSourceMailIntent(activity, navigationMailInfo)
        startActivity(intent)
    }

    private fun confirmSendMailOnSync(sync: ImmediateCalendarSync) {
        // The user's choice is sent back as isSubmit, together with the same sync object, so the
        // view model can continue that sync.
        CalendarInviteMailUtil.showSendMailConfirmDialog(
            WeakReference(activity),
            sync.action,
            sync.applyPolicy
        ) { isSubmit ->
            viewModel.dispatch(CalendarEventDetailIntent.SubmitSync(sync, isSubmit))
        }
    }

    /**
     * At most one reply button is activated; UNKNOWN leaves all three off, so any tap dispatches.
     */
    private fun activatedInviteStatusButton(inviteStatus: CalendarInviteStatus) {
        viewBinding.apply {
            yes.isActivated = inviteStatus == ACCEPTED
            maybe.isActivated = inviteStatus == TENTATIVE
            no.isActivated = inviteStatus == DECLINED
        }
    }

    /**
     * Returns true for every item, including ids not listed here.
     */
    private fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_edit -> viewModel.dispatch(CalendarEventDetailIntent.EditEvent)
            R.id.action_delete -> viewModel.dispatch(CalendarEventDetailIntent.DeleteEvent)
            // Hide and Unhide send the same toggle; invalidateToolbarMenu shows only the one that
            // fits the current visibility.
            R.id.action_hide,
            R.id.action_unhide -> viewModel.dispatch(CalendarEventDetailIntent.ToggleEventVisibility)
        }
        return true
    }

    private fun bindMainInfo(eventInfo: CalendarEventDetailInfo) {
        viewBinding.run {
            summary.text = eventInfo.summary
            bindIsVisibleEvent(eventInfo.isVisibleEvent)
            bindLocation(eventInfo.locationName, eventInfo.locationMapType, eventInfo.gps)
            // Colors the first occurrence of the time zone in parentheses. For "10:00 - 11:00
            // (UTC)" with timeZone "UTC", only "(UTC)" gets the LC2 color. If the text is not
            // found, no span is added.
            timeDescription.text = SpannableStringBuilder(eventInfo.timeDescription).apply {
                setTextColorSpan(this, "(${eventInfo.timeZone})", R.color.LC2)
            }
            // An empty repeat description hides the whole repeat row.
            repeatLayout.isVisible = eventInfo.repeatDescription.isNotEmpty()
            repeatDescription.text = eventInfo.repeatDescription
        }
    }

    private fun bindIsVisibleEvent(isVisibleEvent: Boolean) {
        viewBinding.hiddenText.setVisibleOrGone(!isVisibleEvent)
    }

    /**
     * An empty name hides the row. A valid GPS value adds a navigation icon and opens a map on
     * tap. Otherwise the icon and listener are cleared and addresses, phone numbers and links in
     * the text are made tappable.
     */
    private fun bindLocation(locationName: String, locationMapType: String, gps: GPS) {
        viewBinding.location.also { location ->
            viewBinding.locationLayout.apply {
                when {
                    locationName.isEmpty() -> isGone = true
                    else -> {
                        isVisible = true
                        location.text = locationName
                        when {
                            gps.isValid() -> {
                                location.setCompoundDrawablesWithIntrinsicBounds(
                                    0, 0, R.drawable.ic_navigation, 0
                                )
                                // The listener captures this call's name, type and coordinates; a
                                // later bind replaces it.
                                setOnClickListener {
                                    val activity = activity ?: return@setOnClickListener
                                    val mapUrl = getLocationMapUrl(locationName, locationMapType, gps)
                                    IntentActionHelper.openMapUrlWithErrorDialog(activity, mapUrl, locationMapType)
                                }
                            }
                            else -> {
                                location.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                setOnClickListener(null)
                                // Needed because setOnClickListener, even with null, marks the
                                // view clickable.
                                isClickable = false
                                Linkify.addLinks(location, Linkify.ALL)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getLocationMapUrl(locationName: String, locationMapType: String, gps: GPS): String =
        when (locationMapType) {
            "baidu" -> "baidumap://map/direction?destination=${gps.lat},${gps.lng}"
            else -> "http://maps.google.com/maps?q=loc:${gps.lat},${gps.lng}($locationName)"
        }

    private fun bindSourceMessage(eventInfo: CalendarEventDetailInfo) {
        // Null means there is no source message. A blank but non-null id is logged, and both cases
        // hide the row.
        val rfcMessageId = eventInfo.sourceMessageId
        when {
            rfcMessageId != null && rfcMessageId.isBlank() ->
                LogUtil.e(LOG_TAG, "rfcMessageId of event source message is blank")
        }
        viewBinding.sourceMessageLayout.apply {
            isVisible = rfcMessageId.isNullOrBlank().not()
        }
        // The listener is set even when the row is hidden and does nothing for a null id.
        viewBinding.sourceMessageButton.setOnClickListener {
            rfcMessageId?.let {
                viewModel.dispatch(CalendarEventDetailIntent.ViewSourceMessage(rfcMessageId))
            }
        }
    }

    private fun bindNecessaryInfo(eventInfo: CalendarEventDetailInfo) {
        viewBinding.run {
            ownerName.text = eventInfo.ownerName
            calendar.text = eventInfo.calendarName
            // The same calendar color tints the bar and fills the icon background.
            calendarBarColor.backgroundTintList = ColorStateList.valueOf(eventInfo.calendarColor)
            calendarIcon.setBackgroundColor(eventInfo.calendarColor)
            alert.text = eventInfo.alertDescription
        }
    }

    private fun bindOptionalInfo(eventInfo: CalendarEventDetailInfo) {
        viewBinding.run {
            eventColor.setBackgroundColor(eventInfo.eventColor)
            bindParticipant(eventInfo.participants, eventInfo.isParticipantCollapsed)
            bindAttachment(eventInfo.attachments)
            bindDescription(eventInfo.description)
            replyStatus.isVisible = eventInfo.inviteStatus != UNKNOWN
            activatedInviteStatusButton(eventInfo.inviteStatus)
        }
    }

    private fun bindParticipant(
        participants: List<CalendarEventParticipant>,
        isParticipantCollapsed: Boolean
    ) {
        viewBinding.run {
            // With 13 participants the row shows and the remainder is "3". With 10 or fewer the
            // row is hidden, and the remainder, which may then be zero or negative, is not seen.
            expandParticipantLayout.isVisible = participants.size > EXPAND_PARTICIPANTS_THRESHOLD
            val remainderNumber = (participants.size - EXPAND_PARTICIPANTS_THRESHOLD).toString()
            // When the fragment has no context the text becomes null.
            expandParticipantText.text = when {
                isParticipantCollapsed ->
                    context?.getReplacedString(
                        R.string.str_calendar_participant_more,
                        remainderNumber
                    )
                else -> context?.getString(R.string.str_view_less)
            }
            btnExpandParticipant.setImageResource(
                when {
                    isParticipantCollapsed -> R.drawable.bt_s_expand_close
                    else -> R.drawable.bt_s_expand_open
                }
            )
            expandParticipantLayout.setOnClickListener {
                viewModel.dispatch(CalendarEventDetailIntent.ToggleExpandableParticipant)
            }
        }
        viewBinding.participantLayout.isGone = participants.isEmpty()
        viewBinding.participantTitle.text = getParticipantTitle(participants)
        // Collapsed shows the first 10 and expanded shows all; take returns the whole list when it
        // is shorter than 10, so small lists are unaffected.
        val displayListCount =
            if (isParticipantCollapsed.not()) participants.size else EXPAND_PARTICIPANTS_THRESHOLD
        val displayParticipants = participants.take(displayListCount)
        participantAdapter.submitList(displayParticipants)
    }

    private fun bindAttachment(attachments: List<CalendarEventAttachment>) {
        viewBinding.run {
            // The icon, title and list are hidden together; an empty list is still submitted so
            // old rows are cleared.
            attachmentIcon.isGone = attachments.isEmpty()
            attachmentTitle.isGone = attachments.isEmpty()
            attachmentList.isGone = attachments.isEmpty()
        }
        attachmentAdapter.submitList(attachments)
    }

    private fun bindDescription(description: String) {
        viewBinding.run {
            // An empty description hides the layout but is still set as text, so old content does
            // not remain.
            descriptionLayout.isGone = description.isEmpty()
            descriptionContent.text = description
        }
        /* Replace linked URL spans with CustomURLSpan. */
        val spannableString = viewBinding.descriptionContent.text as? SpannableString
            ?: return
        val urlSpanList = spannableString.getSpans(
            0,
            spannableString.length,
            URLSpan::class.java
        )
        // Each URLSpan is swapped for a CustomURLSpan with the same URL and range. Flags 0 sets no
        // special span flags.
        urlSpanList.forEach { span ->
            val start = spannableString.getSpanStart(span)
            val end = spannableString.getSpanEnd(span)
            spannableString.removeSpan(span)
            val customSpan = CustomURLSpan(span.url)
            spannableString.setSpan(customSpan, start, end, 0)
        }
    }

    /**
     * For 5 participants with 2 accepted, this gives the title followed by "(2/5 " plus the accept
     * label and ")".
     */
    private fun getParticipantTitle(participants: List<CalendarEventParticipant>): String {
        val title = getString(R.string.attendee_list)
        val acceptStr = getString(R.string.attendee_list_accept)
        val acceptedCount = participants.count { it.getStatus() == ACCEPTED }
        return "$title ($acceptedCount/${participants.size} $acceptStr)"
    }

    private fun openUrl(url: String) {
        val context = context ?: return
        IntentActionHelper.openUrlWithErrorDialog(context, url)
    }

    private fun openFile(uri: Uri, fileName: String) {
        openFileHelper?.openUri(uri, fileName)
    }

    /**
     * A null title falls back to R.string.error; the message passes through even when null.
     */
    private fun showErrorDialog(titleRes: Int?, message: String?) {
        AlertUtil.showAlert(activity, titleRes ?: R.string.error, message)
    }

    private fun setTextColorSpan(
        text: SpannableStringBuilder,
        highlightedText: String,
        @ColorRes color: Int
    ) {
        // Without a context no color is applied, and the text keeps its plain form.
        val context = context ?: return
        val start = text.indexOf(highlightedText)
        if (start != -1) {
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, color)),
                start,
                start + highlightedText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * While processing this does nothing. dismissAllowingStateLoss avoids the exception a normal
     * dismiss throws after the state has been saved.
     */
    private fun dismissIfNotProcessing() {
        if (viewModel.uiState.value.isProcessing.not()) dismissAllowingStateLoss()
    }
}
