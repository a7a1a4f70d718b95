/*
 * Edits a calendar event's participant list in a dialog. It seeds its own view model from the
 * parent editor's current participants, lets the user type to search candidates, and adds or
 * removes participants, then on Done hands the edited list back to the parent view model. Three
 * collectors, restarted with each STARTED lifecycle, each read one slice of the single uiState:
 * the participants, the input plus candidates, and one-shot UI events. One adapter class serves
 * two lists: participants grouped under invite-status titles and candidates grouped by kind. Its
 * rows dispatch add and remove intents straight to the view model.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.graphics.drawable.Drawable
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.IfAdapterViewTypeProvider
import com.zalvono.dsmail.databinding.CalendarListItemTitleBinding
import com.zalvono.dsmail.databinding.FragmentChooseCalendarParticipantBinding
import com.zalvono.dsmail.databinding.ItemParticipantBinding
import com.zalvono.dsmail.ext.setLayoutSameAsParentIfLargeScreen
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.viewmodel.CalendarEventEditViewModel
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantIntent
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiStateEvent
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantViewModel
import com.zalvono.dsmail.viewmodel.ParticipantCandidate
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.apache.commons.lang.builder.EqualsBuilder

class ChooseCalendarParticipantFragment : BaseDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the viewBinding getter throws
     * IllegalStateException if it is read outside that window.
     */
    private var _viewBinding: FragmentChooseCalendarParticipantBinding? = null
    private val viewBinding: FragmentChooseCalendarParticipantBinding
        get() = _viewBinding ?: error("Required value was null.")

    /**
     * Shares the CalendarEventEditViewModel owned by the parent fragment, so this dialog must be
     * shown as a child fragment; requireParentFragment throws otherwise.
     */
    private val parentViewModel: CalendarEventEditViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val viewModel: ChooseCalendarParticipantViewModel by viewModels()

    /**
     * Two separate instances of the same adapter class, one per RecyclerView, so each keeps its
     * own submitted list and diffing.
     */
    private val participantAdapter by lazy { Adapter(viewModel) }
    private val candidateAdapter by lazy { Adapter(viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is done in onCreate
        // rather than in onViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_ToolbarNoElevation)
        // Copies the parent's participants into the child view model on every onCreate, including
        // recreation; whether a repeated init keeps earlier edits is up to the view model.
        viewModel.init(parentViewModel.uiState.value.participants)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentChooseCalendarParticipantBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayoutSameAsParentIfLargeScreen()

        initView()

        // The collectors run on the view's lifecycle scope, not the fragment's, so they stop with
        // the view and never touch a cleared binding.
        with(viewLifecycleOwner) {
            val collectUiStates = listOf(
                ::collectParticipants,
                ::collectInputAndCandidate,
                ::collectUiStateEvents
            )
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Each collector gets its own child coroutine so all three run concurrently.
                    // repeatOnLifecycle cancels them when the view drops below STARTED and
                    // launches them again when it returns.
                    collectUiStates.forEach { launch { it() } }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the destroyed view hierarchy is not held by the fragment.
        _viewBinding = null
        super.onDestroyView()
    }

    private fun initView() {
        viewBinding.toolbar.setNavigationOnClickListener {
            // check = true lets the view model either close directly or emit
            // ShowCloseConfirmDialog; the dialog's confirm path sends check = false.
            viewModel.dispatch(ChooseCalendarParticipantIntent.ClickClose(check = true))
        }
        viewBinding.toolbar.inflateMenu(R.menu.edit_general)
        viewBinding.toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.action_done) {
                // Done copies the child state's participants into the parent through
                // EditParticipant and dismisses at once. This is the only path that passes edits
                // to the parent.
                parentViewModel.dispatch(CalendarEventIntent.EditParticipant(viewModel.uiState.value.participants))
                dismiss()
            }
            // Returning true marks every menu click as handled, including items other than
            // action_done.
            true
        }

        viewBinding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires for every change, including the programmatic setTextKeepState in
                // collectInputAndCandidate. That call only happens when the text differs from the
                // state, so the round trip settles instead of looping.
                viewModel.dispatch(ChooseCalendarParticipantIntent.UpdateInput(s.toString()))
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Only the key-down of Enter is acted on: it hides the keyboard, drops focus and re-sends
        // the current text with pressReturn = true. The listener returns false, so the EditText
        // still receives the key.
        viewBinding.input.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtil.hideKeyboard(viewBinding.input)
                viewBinding.input.clearFocus()
                viewModel.dispatch(
                    ChooseCalendarParticipantIntent.UpdateInput(
                        viewBinding.input.text.toString(),
                        pressReturn = true
                    )
                )
            }
            false
        }

        viewBinding.participantList.adapter = participantAdapter
        viewBinding.candidateList.adapter = candidateAdapter
    }

    internal suspend fun collectParticipants() {
        viewModel.uiState
            .map { it.participants }
            .distinctUntilChanged()
            .collect {
                // Runs on the first emission too, so the input loses focus whenever the
                // participant list is shown or changed.
                viewBinding.input.clearFocus()
                // Reads the whole current state rather than the mapped slice, because the empty
                // view depends on both participants and input.
                updateEmptyView()
                participantAdapter.submitParticipant(it)
            }
    }

    /**
     * The Pair compares both fields, so a change to either the input or the candidates re-runs the
     * block.
     */
    internal suspend fun collectInputAndCandidate() {
        viewModel.uiState
            .map {
                Pair(
                    first = it.input,
                    second = it.candidates
                )
            }
            .distinctUntilChanged()
            .collect { (input, candidate) ->
                val isInputEmpty = input.isEmpty()
                val isCandidateEmpty = candidate.isEmpty()

                updateEmptyView()
                // For example, input "" shows the participant list and hides the candidates. Input
                // "ann" with no candidates hides both lists, and the empty view stays hidden too
                // because the input is not empty.
                viewBinding.participantList.setVisibleOrGone(isInputEmpty)
                viewBinding.candidateList.setVisibleOrGone(!isInputEmpty && !isCandidateEmpty)
                // Skips the write when the field already shows the state's text, so typing keeps
                // its cursor; setTextKeepState preserves the selection when the view model changes
                // the text.
                if (input != viewBinding.input.text.toString()) {
                    viewBinding.input.setTextKeepState(input)
                }

                candidateAdapter.submitCandidate(candidate)
            }
    }

    /**
     * Handles only the head of the event list per emission. After eventConsumed drops it by id,
     * the changed list emits again and the next event is handled, so events are processed one at a
     * time in order.
     */
    private suspend fun collectUiStateEvents() {
        viewModel.uiState
            .map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect { events ->
                events.firstOrNull()?.let {
                    consumeEvent(it)
                    viewModel.eventConsumed(it.id)
                }
            }
    }

    private fun consumeEvent(uiStateEvent: ChooseCalendarParticipantUiStateEvent) {
        when (uiStateEvent) {
            is ChooseCalendarParticipantUiStateEvent.NavigateBack -> {
                // Dismisses without EditParticipant, so edits made here are not passed to the
                // parent.
                dismiss()
            }

            is ChooseCalendarParticipantUiStateEvent.FocusInput -> {
                viewBinding.input.requestFocus()
            }

            is ChooseCalendarParticipantUiStateEvent.ShowCloseConfirmDialog -> {
                // Confirming the discard prompt re-sends ClickClose with check = false so the view
                // model closes without asking again.
                AlertUtil.showDiscardChangeConfirm(activity) {
                    viewModel.dispatch(ChooseCalendarParticipantIntent.ClickClose(check = false))
                }
            }

            is ChooseCalendarParticipantUiStateEvent.ShowAlert -> {
                AlertUtil.showAlert(activity, uiStateEvent.messageResId)
            }
        }
    }

    /**
     * The placeholder shows only when there are no participants and no typed input. Both
     * collectors call this because either slice can flip the result.
     */
    private fun updateEmptyView() {
        val isParticipantListEmpty = viewModel.uiState.value.participants.isEmpty()
        val isInputEmpty = viewModel.uiState.value.input.isEmpty()

        viewBinding.empty.setVisibleOrGone(isParticipantListEmpty && isInputEmpty)
    }

    /**
     * Holds the view model so row click listeners can dispatch add and remove intents without
     * going through the fragment.
     */
    private class Adapter(private val viewModel: ChooseCalendarParticipantViewModel) :
        ListAdapter<AdapterItem, Adapter.ViewHolder>(DIFF_CALLBACK) {

        companion object {
            private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AdapterItem>() {
                override fun areItemsTheSame(
                    oldItem: AdapterItem,
                    newItem: AdapterItem
                ): Boolean {
                    // Any two titles count as the same item, so a changed title string is treated
                    // as a content change. Participants are identified by name, type and role;
                    // status is left out, so a status change keeps the item's identity. Candidates
                    // are identified by concrete class plus description.
                    return when (oldItem) {
                        is AdapterItem.Title ->
                            when (newItem) {
                                is AdapterItem.Title -> true
                                else -> false
                            }

                        is AdapterItem.Participant ->
                            when (newItem) {
                                is AdapterItem.Participant ->
                                    with(EqualsBuilder()) {
                                        with(oldItem.calendarEventParticipant) {
                                            append(name, newItem.calendarEventParticipant.name)
                                            append(getType(), newItem.calendarEventParticipant.getType())
                                            append(getRole(), newItem.calendarEventParticipant.getRole())
                                        }
                                        isEquals
                                    }

                                else -> false
                            }

                        is AdapterItem.Candidate ->
                            when (newItem) {
                                is AdapterItem.Candidate -> {
                                    // An Account and a Contact candidate with the same description
                                    // are different items.
                                    if (oldItem.participantCandidate::class.java != newItem.participantCandidate::class.java)
                                        false
                                    else {
                                        with(EqualsBuilder()) {
                                            with(oldItem.participantCandidate) {
                                                append(description, newItem.participantCandidate.description)
                                            }
                                            isEquals
                                        }
                                    }
                                }

                                else -> false
                            }
                    }
                }

                override fun areContentsTheSame(
                    oldItem: AdapterItem,
                    newItem: AdapterItem
                ): Boolean {
                    // Full data-class equality; for titles this compares the title text, for the
                    // others the wrapped model's equals.
                    return oldItem == newItem
                }
            }
        }

        /**
         * Sorts with displayComparator, wraps each participant, then inserts a title before the
         * first row of each of four statuses. For example, [A accepted, B accepted, C needs
         * action] becomes [ACCEPTED title, A, B, RSVP title, C]. A status with no rows gets no
         * title, and any other status gets none at all. Each title marks only the first matching
         * row, so the grouping reads right only if the comparator keeps each status together.
         */
        fun submitParticipant(participants: List<CalendarEventParticipant>) {
            val currentList = participants
                .sortedWith(CalendarEventParticipant.displayComparator)
                .map { AdapterItem.Participant(it) }
                .toMutableList<AdapterItem>()

            val titleCondition: (CalendarInviteStatus, AdapterItem.Participant) -> Boolean = { inviteStatus, item ->
                item.calendarEventParticipant.getStatus() == inviteStatus
            }

            //Insert Accepted title before accepted attendees
            insertTitle<AdapterItem.Participant>(
                currentList = currentList,
                titleResId = R.string.attendee_list_accept
            ) {
                titleCondition(CalendarInviteStatus.ACCEPTED, it)
            }

            //Insert RSVP title before pending attendees
            insertTitle<AdapterItem.Participant>(
                currentList = currentList,
                titleResId = R.string.attendee_list_rsvp
            ) {
                titleCondition(CalendarInviteStatus.NEEDS_ACTION, it)
            }

            //Insert tentative title before tentative attendees
            insertTitle<AdapterItem.Participant>(
                currentList = currentList,
                titleResId = R.string.attendee_list_tentative
            ) {
                titleCondition(CalendarInviteStatus.TENTATIVE, it)
            }

            //Insert Decline title before decline attendees
            insertTitle<AdapterItem.Participant>(
                currentList = currentList,
                titleResId = R.string.attendee_list_decline
            ) {
                titleCondition(CalendarInviteStatus.DECLINED, it)
            }

            this.submitList(currentList)
        }

        /**
         * Same pattern for search results: for example, [Account x, Contact y] becomes [dsm_user
         * title, x, contact title, y]. Each title goes before the first row of its kind after
         * COMPARATOR sorting.
         */
        fun submitCandidate(participants: List<ParticipantCandidate>) {
            val currentList = participants
                .sortedWith(ParticipantCandidate.COMPARATOR)
                .map { AdapterItem.Candidate(it) }
                .toMutableList<AdapterItem>()

            //Insert DSM user title before account candidates
            insertTitle<AdapterItem.Candidate>(
                currentList = currentList,
                titleResId = R.string.dsm_user
            ) {
                it.participantCandidate is ParticipantCandidate.Account
            }

            //Insert Contact title before contact candidates
            insertTitle<AdapterItem.Candidate>(
                currentList = currentList,
                titleResId = R.string.contact
            ) {
                it.participantCandidate is ParticipantCandidate.Contact
            }

            this.submitList(currentList)
        }

        /**
         * Must be inline and reified so `is ItemType` can be checked at run time. Each call
         * searches the list as left by earlier calls, so the indexes stay correct after earlier
         * inserts; a -1 result inserts nothing. The text comes from the application context and is
         * upper-cased with String.uppercase, which uses root-locale rules.
         */
        private inline fun <reified ItemType> insertTitle(
            currentList: MutableList<AdapterItem>,
            @StringRes titleResId: Int,
            condition: (ItemType) -> Boolean
        ) where ItemType : AdapterItem {
            App.getContext().getString(titleResId).let {
                val titleText = it.uppercase()
                val targetPosition =
                    currentList.indexOfFirst { adapterItem -> adapterItem is ItemType && condition(adapterItem) }
                if (targetPosition != -1) {
                    currentList.add(targetPosition, AdapterItem.Title(titleText))
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return getItem(position).viewType
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return LayoutInflater.from(parent.context).run {
                // Any view type other than title inflates the participant row layout, so
                // participant and candidate rows share one layout.
                if (viewType == AdapterItem.VIEW_TYPE_TITLE) {     //TITLE
                    ViewHolder.Title(CalendarListItemTitleBinding.inflate(this, parent, false))
                } else {                //PARTICIPANT
                    val viewBinding = ItemParticipantBinding.inflate(this, parent, false)
                    val viewHolder = ViewHolder.Participant(viewBinding, viewModel = viewModel)

                    when (viewType) {
                        // Each listener is attached once per holder. The row's item is looked up
                        // by its current adapter position at click time, so a recycled holder acts
                        // on whatever it shows now. A click during removal, when the position is
                        // NO_POSITION, is ignored.
                        AdapterItem.VIEW_TYPE_PARTICIPANT ->
                            viewBinding.deleteIcon.setOnClickListener { _ ->
                                val targetItem = viewHolder.absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { getItem(it) }
                                if (targetItem is AdapterItem.Participant) {
                                    // The delete icon exists only on participant rows, and
                                    // bindParticipant hides it for the organizer.
                                    viewModel.dispatch(ChooseCalendarParticipantIntent.RemoveParticipant(targetItem.calendarEventParticipant))
                                }
                            }

                        AdapterItem.VIEW_TYPE_CANDIDATE ->
                            viewBinding.root.setOnClickListener { _ ->
                                val targetItem = viewHolder.absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { getItem(it) }
                                if (targetItem is AdapterItem.Candidate) {
                                    // Tapping a candidate converts it to a
                                    // CalendarEventParticipant and adds it. The participants
                                    // collector then clears focus and redraws that list.
                                    viewModel.dispatch(
                                        ChooseCalendarParticipantIntent.AddParticipant(
                                            targetItem.participantCandidate.toCalendarEventParticipant()
                                        )
                                    )
                                }
                            }
                    }
                    viewHolder
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * One holder class serves both participant and candidate rows; bind picks the branch
             * by item type and ignores titles.
             */
            data class Participant(
                private val viewBinding: ItemParticipantBinding,
                private val viewModel: ChooseCalendarParticipantViewModel
            ) : ViewHolder(viewBinding.root) {
                override fun bind(item: AdapterItem) {
                    if (item is AdapterItem.Participant) {
                        bindParticipant(item)
                    } else if (item is AdapterItem.Candidate) {
                        bindCandidate(item)
                    }
                }

                private fun bindParticipant(item: AdapterItem.Participant) {
                    val eventParticipant = item.calendarEventParticipant
                    // The text comes from the view model's getDescription, not from a participant
                    // field, so the view model decides how a participant is labelled.
                    val description: String = viewModel.getDescription(eventParticipant)

                    val iconDrawable = getIconDrawable(
                        description,
                        eventParticipant.email,
                        eventParticipant.isSelf
                    )

                    viewBinding.nameIcon.photoView.setImageDrawable(iconDrawable)
                    viewBinding.description.text = description
                    // Organizers cannot be removed from here because their delete icon is gone.
                    viewBinding.deleteIcon.setVisibleOrGone(eventParticipant.getRole() != CalendarEventParticipant.Role.ORGANIZER)
                }

                private fun bindCandidate(item: AdapterItem.Candidate) {
                    val candidate = item.participantCandidate
                    val description: String = candidate.description

                    val iconDrawable = getIconDrawable(
                        description,
                        candidate.participantEmail,
                        candidate.isSelf
                    )

                    viewBinding.nameIcon.photoView.setImageDrawable(iconDrawable)
                    viewBinding.description.text = description
                    // Explicitly hidden because recycled holders may come from participant rows
                    // where it was shown.
                    viewBinding.deleteIcon.setVisibleOrGone(false)
                }

                private fun getIconDrawable(
                    description: String,
                    mail: String,
                    isSelf: Boolean
                ): Drawable {
                    with(viewBinding.root.context) {
                        // takeIf yields null for the signed-in user, so the elvis falls back to
                        // current_account_color. Everyone else gets a colour derived from their
                        // email.
                        val color = AvatarColorUtil.getAvatarColor(mail, this).takeIf { !isSelf }
                            ?: getColor(R.color.current_account_color)

                        return ViewUtilities.getNameDrawable(
                            description,
                            color
                        )
                    }
                }
            }

            /**
             * Upper-casing happens in insertTitle, so this just shows the stored text; a non-title
             * item leaves the row unchanged.
             */
            class Title(private val viewBinding: CalendarListItemTitleBinding) : ViewHolder(viewBinding.root) {
                override fun bind(item: AdapterItem) {
                    if (item !is AdapterItem.Title) return
                    viewBinding.root.text = item.title
                }
            }

            abstract fun bind(item: AdapterItem)
        }
    }

    /**
     * The viewType values 0, 1 and 2 are what getItemViewType returns and onCreateViewHolder
     * switches on; only 0 gets the title layout.
     */
    sealed class AdapterItem : IfAdapterViewTypeProvider {
        data class Title(val title: String) : AdapterItem() {
            override var viewType = VIEW_TYPE_TITLE
        }

        data class Participant(val calendarEventParticipant: CalendarEventParticipant) :
            AdapterItem() {
            override val viewType = VIEW_TYPE_PARTICIPANT
        }

        data class Candidate(val participantCandidate: ParticipantCandidate) : AdapterItem() {
            override val viewType = VIEW_TYPE_CANDIDATE
        }

        companion object {
            const val VIEW_TYPE_TITLE = 0
            const val VIEW_TYPE_PARTICIPANT = 1
            const val VIEW_TYPE_CANDIDATE = 2
        }
    }
}
