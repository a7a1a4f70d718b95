/*
 * Shows the list of AI output languages inside a host fragment. It shares the parent's
 * AIWriterHostViewModel, so a language pick, back and close are each sent to that shared model as
 * an intent rather than handled here. The mode flag is read from the arguments in onCreate, before
 * any view exists. onViewCreated then wires the buttons and fills the list. The list puts the
 * locally stored recent languages first, then the other enum values in declaration order, draws a
 * divider after the last recent one and marks the current output language.
 */
package com.zalvono.dsmail.fragments.ai

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.AILanguageAdapter
import com.zalvono.dsmail.databinding.FragmentAiChooseLanguageBinding
import com.zalvono.dsmail.net.request.ai.AILanguage
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel
import com.zalvono.dsmail.widget.recyclerview.SpecificIndexSplitDecoration

class AIChooseLanguageFragment : Fragment() {

    /**
     * The model is scoped to the parent fragment so its state and intents are shared with the
     * host. This fragment must be attached as a child, or requireParentFragment throws.
     */
    private val viewModel: AIWriterHostViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private var isForLanguageUpdate = false

    private var _viewBinding: FragmentAiChooseLanguageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window checkNotNull throws.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val rvLanguageList get() = viewBinding.rvLanguageList
    private val backButton get() = viewBinding.backButton
    private val closeButton get() = viewBinding.closeButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, as from newInstanceForTranslate, the flag stays false, which is
        // translate mode.
        isForLanguageUpdate = arguments?.getBoolean(FRAGMENT_ARGUMENT_KEY_IS_FOR_LANGUAGE_UPDATE) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _viewBinding = FragmentAiChooseLanguageBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()
        setupBackButton()
        setupRvLanguageList()
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.DiscardSuggestionAndFinishAI)
        }
    }

    private fun setupBackButton() {
        backButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.LeavePage)
        }
    }

    private fun setupRvLanguageList() {
        val adapter = AILanguageAdapter(::onItemClick)
        rvLanguageList.adapter = adapter

        // Read once at setup, so later changes to uiState do not refresh which row is marked.
        val outputLanguage = viewModel.uiState.value.aiCustomArgs.outputLanguage
        val recentAILanguages = AIRepository.getLocalRecentAILanguages()
        if (recentAILanguages.isNotEmpty()) {
            // With three recent languages the divider goes at index 2, just below the last recent
            // item.
            addDecorationForRecentLanguages(rvLanguageList, dividerPosition = recentAILanguages.size - 1)
        }
        // Each item is a pair of language and isSelected. If outputLanguage matches no option, no
        // row is marked.
        adapter.submitList(getLanguageOptions(recentAILanguages).map { language -> language to (language == outputLanguage) })
    }

    private fun onItemClick(language: AILanguage) {
        viewModel.dispatch(AIWriterHostIntent.OnLanguageSelected(language, isForLanguageUpdate))
    }

    // Recent languages come first; AUTO is only offered when updating the language.
    private fun getLanguageOptions(recentAILanguages: List<AILanguage>): List<AILanguage> {
        val leftItems = AILanguage.values().toList().filter { language ->
            !recentAILanguages.contains(language)
        }
        val resultList = recentAILanguages + leftItems
        // In translate mode AUTO is removed from the list, wherever it appears.
        return if (isForLanguageUpdate) resultList else resultList - AILanguage.AUTO
    }

    private fun addDecorationForRecentLanguages(recyclerView: RecyclerView, dividerPosition: Int) {
        val context = recyclerView.context ?: return
        recyclerView.addItemDecoration(
            SpecificIndexSplitDecoration(
                ContextCompat.getColor(context, R.color.AC102),
                DIVIDER_HEIGHT_DP,
                dividerPosition,
            ),
        )
    }

    override fun onDestroyView() {
        // The binding is cleared so it does not keep the destroyed view hierarchy alive while the
        // fragment itself lives on.
        _viewBinding = null
        super.onDestroyView()
    }

    companion object {
        private const val FRAGMENT_ARGUMENT_KEY_IS_FOR_LANGUAGE_UPDATE = "is_for_language_update"
        private const val DIVIDER_HEIGHT_DP = 6f

        /**
         * Language-update mode keeps AUTO in the options and passes true with each selection.
         */
        fun newInstanceForLanguageUpdate(): AIChooseLanguageFragment {
            return AIChooseLanguageFragment().apply {
                arguments = bundleOf(FRAGMENT_ARGUMENT_KEY_IS_FOR_LANGUAGE_UPDATE to true)
            }
        }

        fun newInstanceForTranslate(): AIChooseLanguageFragment {
            return AIChooseLanguageFragment()
        }
    }
}
