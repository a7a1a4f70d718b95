/*
 * Shows an AI writer page where the user types a free-form instruction, picks an output language,
 * submits, or closes. User actions become intents dispatched to an AIWriterHostViewModel scoped to
 * the parent fragment. The page mirrors that model's uiState: two flow collectors drive the
 * language label, the submit button's enabled state and the prompt text, while a TextWatcher sends
 * each edit back. Root mode comes from the fragment arguments and decides whether the toolbar
 * shows a title or a back icon, and whether submitting first leaves the page. Delayed view work
 * runs only if the fragment is still resumed when the delay ends.
 */
package com.zalvono.dsmail.fragments.ai

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentAiEnterPromptBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.util.WidgetUtil
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel
import com.zalvono.dsmail.viewmodel.WritingPromptType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AIEnterPromptFragment : Fragment(){
    companion object {
        /**
         * Only this factory puts the root-mode flag into arguments, as true. The child instance
         * has no arguments, so onCreate reads false for it.
         */
        fun generateForRoot(): AIEnterPromptFragment {
            return AIEnterPromptFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(FRAGMENT_ARGUMENT_KEY__IS_ROOT_MODE, true)
                }
            }
        }

        fun generateForChild(): AIEnterPromptFragment {
            return AIEnterPromptFragment()
        }

        private const val FRAGMENT_ARGUMENT_KEY__IS_ROOT_MODE = "is_root_mode"

        /**
         * Delay in milliseconds before the prompt bar is asked to re-layout after view creation.
         */
        private const val DELAY_REQUEST_LAYOUT = 300L

        /**
         * Delay in milliseconds on each resume before the prompt bar takes focus and the keyboard
         * opens.
         */
        private const val DELAY_FOCUS_PROMPT_BAR = 100L
    }

    /////////////////////////////////////////////////////////////////////////////////
    //region - View Binding
    private var _viewBinding: FragmentAiEnterPromptBinding? = null

    /**
     * The binding is set in onCreateView and cleared in onDestroyView. Any access outside that
     * window fails checkNotNull with an IllegalStateException.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val promptBar get() = viewBinding.promptBar

    private val outputLanguageName get() = viewBinding.outputLanguageName

    private val submitButton get() = viewBinding.submitButton

    private val closeButton get() = viewBinding.closeButton

    private val toolbarIcon get() = viewBinding.toolbarIcon

    private val toolbarTitle get() = viewBinding.toolbarTitle

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - ViewModel
    private val viewModel: AIWriterHostViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Fragment Arguments
    private var isRootMode = false

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Lifecycle: onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both missing arguments and a missing key resolve to false, so any instance not built by
        // generateForRoot runs in child mode.
        isRootMode = arguments?.getBoolean(FRAGMENT_ARGUMENT_KEY__IS_ROOT_MODE, false)
            ?: false
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Lifecycle: onCreateView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentAiEnterPromptBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Lifecycle: onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupOutputLanguageName()
        setupSubmitButton()
        setupCloseButton()
        setupToolbar()
        setupPromptBar()

        fitLayoutToBottomSheet()

        // Collection is tied to the view lifecycle, not the fragment's, so collectors end with the
        // view and do not touch a cleared binding.
        viewLifecycleOwner.apply {
            val uiCollectionTasks = listOf<suspend () -> Unit>(
                ::collectPromptLanguage,
                ::collectPromptInstruction,
            )

            lifecycleScope.launch {
                // Collectors are cancelled below STARTED and restarted on return. Because uiState
                // exposes a current value, the label and text are re-applied on each restart.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Each task gets its own child coroutine. Calling them in sequence would
                    // block, because collect on the state flow does not return, and the second
                    // task would never start.
                    uiCollectionTasks.forEach { collectUiState ->
                        launch {
                            collectUiState()
                        }
                    }
                }
            }
        }
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Setup UI
    private fun setupOutputLanguageName() {
        outputLanguageName.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.NavigateToChooseOutputLanguage)
        }
    }

    private fun setupSubmitButton() {
        submitButton.setOnClickListener {
            if (!isRootMode) {
                // Leave this page before sending the prompt when not in root mode.
                viewModel.dispatch(AIWriterHostIntent.LeavePage)
            }

            // The instruction text is not read from promptBar here. The view model already holds
            // it through the OnPromptInstructionChanged intents sent by the text watcher.
            viewModel.dispatch(AIWriterHostIntent.Prompt(WritingPromptType.CustomInstruction))

            WidgetUtil.hideKeyboard(promptBar)
        }
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.DiscardSuggestionAndFinishAI)
        }
    }

    private fun setupToolbar() {
        if (!isRootMode) {
            toolbarIcon.setImageResource(R.drawable.bt_sheet_back)

            // Tints the back icon with the LC6 color through SRC_IN, so only the icon's shape
            // takes the color.
            val backButtonColor = ContextCompat.getColor(toolbarIcon.context, R.color.LC6)
            toolbarIcon.setColorFilter(backButtonColor, PorterDuff.Mode.SRC_IN)

            toolbarIcon.setOnClickListener {
                WidgetUtil.hideKeyboard(promptBar)

                viewModel.dispatch(AIWriterHostIntent.LeavePage)
            }
        }

        // The title is visible only in root mode. In child mode the back icon added above takes
        // its role.
        toolbarTitle.setVisibleOrInvisible(isRootMode)
    }

    private fun setupPromptBar() {
        val promptBarHintStringResId: Int

        // The hint is chosen once, from the state snapshot at view creation, and does not follow
        // later state changes. An existing AI result takes priority: if both hasAIResult and
        // hasOriginalContent are true, the hint is ai_anything_to_change.
        val uiState = viewModel.uiState.value
        if (uiState.hasAIResult) {
            promptBarHintStringResId = R.string.ai_anything_to_change
        } else if (uiState.hasOriginalContent) {
            promptBarHintStringResId = R.string.enter_prompt
        } else {
            promptBarHintStringResId = R.string.ai_help_me_write
        }

        val promptBarHint = promptBar.context.getString(promptBarHintStringResId)

        promptBar.hint = promptBarHint
    }

    private fun fitLayoutToBottomSheet() {
        // The re-layout is dropped if the fragment is no longer resumed after 300 ms.
        runWithDelay(DELAY_REQUEST_LAYOUT) {
            promptBar.requestLayout()
        }
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Collect UI State
    private suspend fun collectPromptLanguage() {
        viewModel.uiState
            .map { it.aiCustomArgs.outputLanguage }
            .distinctUntilChanged()
            .collect { language ->
                outputLanguageName.text = getString(language.titleResId)
            }
    }

    private suspend fun collectPromptInstruction() {
        viewModel.uiState
            .map { it.aiCustomArgs.instruction }
            .distinctUntilChanged()
            .collect { instruction ->
                submitButton.isEnabled = instruction.trim().isNotEmpty()

                // setTextKeepState replaces the text while keeping the cursor and selection where
                // possible.
                promptBar.setTextKeepState(instruction)
            }
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Lifecycle: onResume, onPause
    override fun onResume() {
        super.onResume()

        // The watcher is attached here and detached in onPause, so edits reach the view model only
        // while the fragment is resumed. Each resume creates a new watcher instance.
        registerPromptChangeListener()
        // Focus and the keyboard are requested on every resume, not only the first.
        focusOnPromptBarSafely()
    }

    override fun onPause() {
        // The watcher is detached before super.onPause, pairing with its registration after
        // super.onResume.
        removePromptChangeListener()

        super.onPause()
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Prompt Bar Text Change Listener
    private var promptTextWatcher: TextWatcher? = null

    private fun registerPromptChangeListener() {
        val txtWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(newPrompt: Editable?) {
                // Each edit sends the whole current text, not the changed range.
                viewModel.dispatch(AIWriterHostIntent.OnPromptInstructionChanged(newPrompt.toString()))
            }
        }

        promptBar.addTextChangedListener(txtWatcher)
        // The reference is kept so onPause can remove exactly this watcher.
        promptTextWatcher = txtWatcher
    }

    private fun removePromptChangeListener() {
        promptBar.removeTextChangedListener(promptTextWatcher)
        promptTextWatcher = null
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Focus on Prompt Bar
    private fun focusOnPromptBarSafely() {
        runWithDelay(DELAY_FOCUS_PROMPT_BAR) {
            // If the fragment pauses within 100 ms, the focus request and the keyboard are both
            // skipped.
            promptBar.requestFocus()

            WidgetUtil.showKeyboard(promptBar)
        }
    }

    // Runs the task after the delay, only if the fragment is still resumed by then.
    private fun runWithDelay(delayMillis: Long, runnable: Runnable) {
        // The view lifecycle owner is captured when the task is scheduled. Its scope is cancelled
        // when the view is destroyed, so a pending task never runs against a destroyed view.
        val lifecycleOwner = viewLifecycleOwner

        lifecycleOwner.lifecycleScope.launch {
            delay(delayMillis)

            if (isResumed) {
                runnable.run()
            }
        }
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////
    //region - Lifecycle: onDestroyView
    override fun onDestroyView() {
        // The binding is released before super.onDestroyView, so a retained fragment does not keep
        // the destroyed view hierarchy alive.
        _viewBinding = null

        super.onDestroyView()
    }
    //endregion
}
