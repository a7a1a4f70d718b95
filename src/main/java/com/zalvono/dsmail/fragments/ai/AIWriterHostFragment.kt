/*
 * A non-cancelable bottom sheet that hosts the AI writing flow as a stack of child fragments and
 * reports results to a parent fragment that implements Callback. The arguments set by newInstance
 * seed the view model and choose the first page, both only on first creation. Later page changes
 * come from the view model's event list, which is collected while the view is started and handled
 * one event at a time, each then acknowledged through eventConsumed. Every page change is added to
 * the child back stack, and a back-stack listener then updates the sheet's drag ability, expand
 * state and reported height.
 */
package com.zalvono.dsmail.fragments.ai

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentAiWriterHostBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.fragments.PersistentBottomSheetFragment
import com.zalvono.dsmail.model.ai.AIWriterInitMode
import com.zalvono.dsmail.net.request.ai.AICustomArgs
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostUiStateEvent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel
import com.zalvono.dsmail.viewmodel.WritingPromptType
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class AIWriterHostFragment : PersistentBottomSheetFragment() {

    /**
     * Implemented by the parent fragment; onAttach stores it only when the parent implements it,
     * and every call goes through a safe call, so with no such parent the results are silently
     * dropped.
     */
    interface Callback {
        fun applyAISuggestion(suggestion: String)
        fun finishAI(
            lastAIInstruction: String,
            needToRestoreSelection: Boolean,
        )

        fun restoreContentBeforeAI()
        fun restoreAIInitialContentWithHighlight()
        fun onAIWriterBottomSheetHeightChange(height: Int)
        fun updateAISuggestionWithHighlight(suggestion: String)
    }

    private var _viewBinding: FragmentAiWriterHostBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any use outside that window throws.
     */
    private val viewBinding get() = _viewBinding ?: error("Required value was null.")
    private val resizeIndicator get() = viewBinding.resizeIndicator

    private var callback: Callback? = null

    private val viewModel: AIWriterHostViewModel by viewModels()

    /**
     * Runs after each child back-stack change, including pages pushed by switchFragment and pops
     * from the PopBackStack event, so sheet state always follows the page now shown.
     */
    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
        updateDraggable()
        updateExpandState()
        calculateHeightAndNotifyChange()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restoring from saved state, the view model is not seeded again, so its existing
        // state is left as it is.
        if (savedInstanceState == null) {
            initViewModelUIState()
        }
    }

    /**
     * Forwards sheet height changes to the parent so it can adjust its own layout.
     */
    override fun onHeightChange(height: Int) {
        callback?.onAIWriterBottomSheetHeightChange(height)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentAiWriterHostBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches don't close the sheet; in this code it closes only after ApplyAISuggestion or
        // RestoreContentBeforeAI.
        dialog.setCancelable(false)
        isCancelable = false
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On restore, the child fragment manager brings back its own back stack, so pushing the
        // first page again would stack a duplicate.
        if (savedInstanceState == null) {
            initAIWriter()
        }

        childFragmentManager.addOnBackStackChangedListener(backStackChangedListener)

        with(viewLifecycleOwner) {
            // Each collector runs in its own child coroutine; repeatOnLifecycle cancels them when
            // the view drops below STARTED and relaunches them when it is started again.
            val collectUiStates = listOf(
                ::collectUiStateEvents,
            )

            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectUiStates.forEach { launch { it() } }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null parent fails the type check, so callback stays null.
        parentFragment.let {
            if (it is Callback) {
                callback = it
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed before the binding is cleared because updateDraggable reads
        // resizeIndicator through viewBinding.
        childFragmentManager.removeOnBackStackChangedListener(backStackChangedListener)
        _viewBinding = null
        super.onDestroyView()
    }

    private fun initViewModelUIState() {
        // With no custom-args bundle in the arguments, the view model is left uninitialized here.
        arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__AI_CUSTOM_ARGS)?.let { bundle ->
            viewModel.initUIState(AICustomArgs.fromBundle(bundle))
        }
    }

    private fun initAIWriter() {
        // A missing or unrecognized mode falls back to AI_ASSISTANT_FULL; for example,
        // DIRECTLY_SMART_REPLY shows the prompt page and at once dispatches a SmartReply prompt,
        // skipping manual entry.
        when (
            (arguments?.getSerializable(FRAGMENT_ARGUMENT_KEY__AI_WRITER_INIT_MODE) as? AIWriterInitMode)
                ?: AIWriterInitMode.AI_ASSISTANT_FULL
        ) {
            AIWriterInitMode.AI_ASSISTANT_PROMPT -> {
                switchFragment(AIEnterPromptFragment.generateForRoot())
            }

            AIWriterInitMode.AI_ASSISTANT_FULL -> {
                val isForReply =
                    arguments?.getBoolean(FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY, false) ?: false
                switchFragment(AIAssistantFragment.newInstance(isForReply))
            }

            AIWriterInitMode.DIRECTLY_SMART_REPLY -> {
                switchFragment(AIEnterPromptFragment.generateForRoot())
                viewModel.dispatch(AIWriterHostIntent.Prompt(WritingPromptType.SmartReply))
            }

            else -> {}
        }
    }

    /**
     * Events that change the page go through switchFragment; ApplyAISuggestion and
     * RestoreContentBeforeAI notify the parent and then close the sheet, while the highlight
     * events and FinishAI only notify the parent and leave the sheet open.
     */
    private fun consumeEvent(uiStateEvent: AIWriterHostUiStateEvent) {
        when (uiStateEvent) {
            is AIWriterHostUiStateEvent.OpenChooseLanguagePage ->
                openChooseLanguagePage(uiStateEvent.isForLanguageUpdate)

            AIWriterHostUiStateEvent.SwitchToSuggestionPage ->
                switchFragment(AISuggestionFragment())

            AIWriterHostUiStateEvent.OpenEnterPromptPage ->
                switchFragment(AIEnterPromptFragment.generateForChild())

            is AIWriterHostUiStateEvent.ApplyAISuggestion -> {
                callback?.applyAISuggestion(uiStateEvent.suggestion)
                dismiss()
            }

            is AIWriterHostUiStateEvent.RestoreContentBeforeAI -> {
                callback?.restoreContentBeforeAI()
                dismiss()
            }

            AIWriterHostUiStateEvent.RestoreAIInitialContentWithHighlight -> {
                callback?.restoreAIInitialContentWithHighlight()
            }

            is AIWriterHostUiStateEvent.ShowError ->
                switchFragment(AIErrorFragment.newInstance(uiStateEvent.errorMessage))

            is AIWriterHostUiStateEvent.ReplaceAISuggestionWithHighlight -> {
                callback?.updateAISuggestionWithHighlight(uiStateEvent.suggestion)
            }

            // The pop runs asynchronously, and the back-stack listener then updates the sheet for
            // the page that is revealed.
            AIWriterHostUiStateEvent.PopBackStack -> childFragmentManager.popBackStack()

            is AIWriterHostUiStateEvent.ShowLoading ->
                switchFragment(AILoadingFragment())

            is AIWriterHostUiStateEvent.FinishAI -> {
                callback?.finishAI(
                    uiStateEvent.lastAIInstruction,
                    uiStateEvent.needToRestoreSelection,
                )
            }
        }
    }

    private fun openChooseLanguagePage(isForLanguageUpdate: Boolean) {
        switchFragment(
            if (isForLanguageUpdate) {
                AIChooseLanguageFragment.newInstanceForLanguageUpdate()
            } else {
                AIChooseLanguageFragment.newInstanceForTranslate()
            },
        )
    }

    private suspend fun collectUiStateEvents() {
        // distinctUntilChanged lets an emission through only when the event list differs from the
        // previous one; each emission handles only the first event, so any later event is handled
        // when the list changes again.
        viewModel.uiState.map { it.uiStateEventList }
            .distinctUntilChanged()
            .collect {
                // Handle the oldest pending event, then tell the view model it was consumed
                val event = it.firstOrNull()
                if (event != null) {
                    consumeEvent(event)
                    viewModel.eventConsumed(event.id)
                }
            }
    }

    private fun switchFragment(newFragment: Fragment) {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.fragment_container)
        // Pages are matched by class only, so a request for the page type already on screen is
        // ignored even when it carries different data, such as a second error message.
        if (newFragment.javaClass == currentFragment?.javaClass) return

        childFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, newFragment)
            // Each back-stack entry is named after the page's simple class name.
            addToBackStack(newFragment::class.java.simpleName)
            commit()
        }
    }

    /**
     * The resize indicator and dragging are both enabled only on the suggestion page.
     */
    private fun updateDraggable() {
        val isShowingSuggestionFragment = isSuggestionFragmentShowing()
        resizeIndicator.setVisibleOrInvisible(isShowingSuggestionFragment)
        enableDrag(isShowingSuggestionFragment)
    }

    /**
     * The sheet is set expanded on every page except the suggestion page.
     */
    private fun updateExpandState() = setExpandState(!isSuggestionFragmentShowing())

    private fun isSuggestionFragmentShowing(): Boolean {
        // The check uses the first fragment in the child manager's list and compares simple class
        // names; with no child fragments it returns false.
        val topFragmentClass =
            childFragmentManager.fragments.firstOrNull()?.javaClass?.simpleName ?: ""
        val suggestionFragmentClass =
            AISuggestionFragment::class.simpleName
        return topFragmentClass == suggestionFragmentClass
    }

    companion object {
        /**
         * These keys link the values written in newInstance to the reads in initAIWriter and
         * initViewModelUIState.
         */
        private const val FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY =
            "is_for_reply"
        private const val FRAGMENT_ARGUMENT_KEY__AI_WRITER_INIT_MODE =
            "ai_writer_init_mode"
        private const val FRAGMENT_ARGUMENT_KEY__AI_CUSTOM_ARGS =
            "ai_custom_args"

        /**
         * AICustomArgs is stored as a nested bundle through toBundle, and initViewModelUIState
         * rebuilds it with fromBundle.
         */
        fun newInstance(
            isForReply: Boolean,
            aiWriterInitMode: AIWriterInitMode,
            aiCustomArgs: AICustomArgs,
        ): AIWriterHostFragment {
            val args = Bundle().apply {
                putBoolean(FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY, isForReply)
                putSerializable(FRAGMENT_ARGUMENT_KEY__AI_WRITER_INIT_MODE, aiWriterInitMode)
                putBundle(
                    FRAGMENT_ARGUMENT_KEY__AI_CUSTOM_ARGS,
                    aiCustomArgs.toBundle(),
                )
            }
            return AIWriterHostFragment().apply {
                arguments = args
            }
        }
    }
}
