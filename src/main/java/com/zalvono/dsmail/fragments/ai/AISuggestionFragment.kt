/*
 * Shows one AI-written draft, or the original text, for the user to review, and turns their taps
 * into intents for a view model shared with the parent fragment. onViewCreated first wires the
 * item list, chevrons and buttons, then starts two collectors on the view model's uiState while
 * the view is at least STARTED. Each collector picks out one slice of the state and updates its
 * part of the screen only when that slice changes. The suggestion collector also asks the view
 * model to preview whatever is currently shown.
 */
package com.zalvono.dsmail.fragments.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.AIItem
import com.zalvono.dsmail.adapters.AIWriterItemAdapter
import com.zalvono.dsmail.databinding.FragmentAiSuggestionBinding
import com.zalvono.dsmail.ext.setEnabledStateAndAlpha
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel
import com.zalvono.dsmail.viewmodel.WritingPromptAction
import com.zalvono.dsmail.widget.AIDeIdentifiedButton
import com.zalvono.dsmail.widget.recyclerview.SpacesItemDecoration
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AISuggestionFragment : Fragment() {
    private var _viewBinding: FragmentAiSuggestionBinding? = null
    /**
     * checkNotNull throws IllegalStateException before onCreateView and after onDestroyView, so
     * every view getter below works only while the view exists.
     */
    private val viewBinding: FragmentAiSuggestionBinding get() = checkNotNull(_viewBinding)
    private val rvFunctionList: RecyclerView get() = viewBinding.rvFunctionList
    private val toolbarIcon: AppCompatImageView get() = viewBinding.toolbarIcon
    private val toolbarTitle: TextView get() = viewBinding.toolbarTitle
    private val deIdentifiedButton: AIDeIdentifiedButton get() = viewBinding.deIdentifiedButton
    private val leftChevron: AppCompatImageView get() = viewBinding.leftChevron
    private val rightChevron: AppCompatImageView get() = viewBinding.rightChevron
    private val useOriginButton: TextView get() = viewBinding.useOriginButton
    private val useNewButton: TextView get() = viewBinding.useNewButton
    private val promptButton: TextView get() = viewBinding.promptButton
    /**
     * Assigned in setupFunctionList. collectSuggestionRelatedData calls setEnable on it, so setup
     * has to finish before the collectors start, and the order in onViewCreated makes sure it
     * does.
     */
    private lateinit var aIWriterItemAdapter: AIWriterItemAdapter
    /**
     * Scoped to the parent fragment, so the state and intents are shared with it and any sibling
     * fragments; requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val viewModel: AIWriterHostViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentAiSuggestionBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter and listeners are set up before collection starts, so the first emitted
        // state finds them in place.
        setupFunctionList()
        setupChevronClick()
        setupFinishButtons()
        setupPromptButton()

        with(viewLifecycleOwner) {
            val collectUiStates: List<suspend () -> Unit> = listOf(
                ::collectSuggestionRelatedData,
                ::collectChevronRelatedData
            )

            // Here we launch a coroutine that contains another launch block, so that every
            // collection block runs in parallel while the view is at least STARTED.
            lifecycleScope.launch {
                // Collection is cancelled when the view drops below STARTED and runs again from
                // the start when it comes back, which re-applies the latest state to the views.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectUiStates.forEach { collectUiState ->
                        launch { collectUiState() }
                    }
                }
            }
        }
    }

    /**
     * Collects and observes data related to suggestion display and updates the UI accordingly.
     */
    private suspend fun collectSuggestionRelatedData() {
        viewModel.uiState
            .map {
                // Because the Triple goes through distinctUntilChanged, changes to other uiState
                // fields do not rerun this block, and that includes changes caused by the dispatch
                // at its end.
                Triple(
                    it.hasOriginalContent,
                    it.aiDraftAndActionList,
                    it.currentDisplayDraftIndex
                )
            }
            .distinctUntilChanged()
            .collect { (hasOriginalContent, aiDraftAndActionList, currentDisplayDraftIndex) ->
                val isOriginalMode = currentDisplayDraftIndex == -1 && hasOriginalContent
                // Counts drafts only, without the original. This differs from
                // listSizeIncludeOrigin, which is used for the chevrons.
                val hasMultipleDrafts = aiDraftAndActionList.size > 1
                updateDeIdentifiedButtonDisplay(isOriginalMode, aiDraftAndActionList, currentDisplayDraftIndex)
                updateTitleAreaDisplay(isOriginalMode, currentDisplayDraftIndex, hasMultipleDrafts)
                updateFinishButtonsDisplay(isOriginalMode, hasMultipleDrafts)
                enableFunctionList(!isOriginalMode)
                enablePromptButton(!isOriginalMode)
                // Show the current content (original or suggestion) in the preview.
                viewModel.dispatch(AIWriterHostIntent.PreviewCurrentContent(isOriginalMode))
            }
    }

    /**
     * Collects and observes data related to chevron (navigation arrows) display and updates the UI accordingly.
     */
    private suspend fun collectChevronRelatedData() {
        viewModel.uiState
            .map { it.currentIndexIncludeOrigin to it.listSizeIncludeOrigin }
            .distinctUntilChanged()
            .collect { (currentIndexIncludeOrigin, listSizeIncludeOrigin) ->
                val hasMultipleDrafts = listSizeIncludeOrigin > 1
                // For example, with listSizeIncludeOrigin 3, index 0 enables only the right
                // chevron and index 2 enables only the left one.
                val canNavigateLeft = currentIndexIncludeOrigin > 0
                val canNavigateRight = currentIndexIncludeOrigin < listSizeIncludeOrigin - 1

                // Invisible keeps the chevrons' layout space when there is a single item, while
                // the enabled flags below still follow the index.
                leftChevron.setVisibleOrInvisible(hasMultipleDrafts)
                rightChevron.setVisibleOrInvisible(hasMultipleDrafts)

                leftChevron.isEnabled = canNavigateLeft
                rightChevron.isEnabled = canNavigateRight
            }
    }

    private fun setupChevronClick() {
        // The view model decides the new index. The resulting uiState change comes back through
        // both collectors.
        leftChevron.setOnClickListener { viewModel.dispatch(AIWriterHostIntent.GoToPreviousContent) }
        rightChevron.setOnClickListener { viewModel.dispatch(AIWriterHostIntent.GoToNextContent) }
    }

    private fun setupFinishButtons() {
        // In original mode this button is the only way to finish, because useNewButton is hidden
        // there.
        useOriginButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.DiscardSuggestionAndFinishAI)
        }
        useNewButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.ApplySuggestionAndFinishAI)
        }
    }

    private fun setupPromptButton() {
        promptButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.OpenEnterPromptPage)
        }
    }

    private fun updateDeIdentifiedButtonDisplay(isOriginalMode: Boolean, aiDraftAndActionList: List<Pair<AIResultDisplayInfo, WritingPromptAction>>, currentDisplayDraftIndex: Int) {
        val shouldShowDeIdentifiedButton = if (isOriginalMode) {
            false
        } else {
            // This line runs only outside original mode, where currentDisplayDraftIndex is a
            // position in aiDraftAndActionList.
            val currentDraft = aiDraftAndActionList[currentDisplayDraftIndex].first
            currentDraft.deIdentified
        }
        deIdentifiedButton.setVisibleOrGone(shouldShowDeIdentifiedButton)
    }

    private fun updateTitleAreaDisplay(isOriginalMode: Boolean, currentDisplayDraftIndex: Int, hasMultipleDrafts: Boolean) {
        // The draft number is one-based. For example, index 1 with two or more drafts shows
        // ai_draft_with_number filled with 2, and a single draft gets the plain ai_draft title.
        val titleString = when {
            isOriginalMode -> getString(R.string.ai_original)
            hasMultipleDrafts.not() -> getString(R.string.ai_draft)
            else -> getString(R.string.ai_draft_with_number, currentDisplayDraftIndex + 1)
        }
        toolbarTitle.text = titleString
        // The icon is hidden for the original text and shown for any draft.
        toolbarIcon.setVisibleOrGone(isOriginalMode.not())
    }

    private fun updateFinishButtonsDisplay(isOriginalMode: Boolean, hasMultipleDrafts: Boolean) {
        useNewButton.setVisibleOrGone(isOriginalMode.not())
        // The label depends on the mode: ai_keep_original for the original, ai_draft_discard_all
        // when several drafts exist, and ai_draft_discard for a single draft.
        val useOriginButtonText = if (isOriginalMode) {
            R.string.ai_keep_original
        } else {
            if (hasMultipleDrafts) R.string.ai_draft_discard_all else R.string.ai_draft_discard
        }
        useOriginButton.setText(useOriginButtonText)
    }

    private fun enableFunctionList(isEnable: Boolean) {
        // Function items are disabled while the original is shown, so they act only on a draft.
        aIWriterItemAdapter.setEnable(isEnable)
    }

    private fun enablePromptButton(isEnable: Boolean) {
        promptButton.setEnabledStateAndAlpha(isEnable)
    }

    private fun setupFunctionList() {
        // The adapter is given onItemClicked as its callback, so item taps reach the view model
        // through this fragment.
        aIWriterItemAdapter = AIWriterItemAdapter.newInstanceForSuggestionPage(::onItemClicked)
        rvFunctionList.adapter = aIWriterItemAdapter
        // The spacing between items comes from the ai_suggestion_item_inner_space dimension.
        rvFunctionList.addItemDecoration(
            SpacesItemDecoration(
                rvFunctionList.context,
                R.dimen.ai_suggestion_item_inner_space
            )
        )
        // The list is fixed for this page and is submitted once, when the view is created.
        aIWriterItemAdapter.submitList(AIItem.getListForAISuggestionPage())
    }

    private fun onItemClicked(aiItem: AIItem) {
        // Each item maps itself to its intent, so this fragment needs no per-item branching.
        viewModel.dispatch(aiItem.toAIWriterHostIntent())
    }

    override fun onDestroyView() {
        // The binding is released here because the fragment can outlive its view. Any access
        // through the view getters after this point throws.
        _viewBinding = null
        super.onDestroyView()
    }
}
