/*
 * Shows the AI assistant's list of functions plus a close and a prompt button, and turns each tap
 * into an intent dispatched to an AIWriterHostViewModel owned by the parent fragment rather than
 * this one, so the host sees the same instance and acts on it. The reply flag passed to
 * newInstance selects which items the list shows. Views are reached through a binding that exists
 * only between onCreateView and onDestroyView.
 */
package com.zalvono.dsmail.fragments.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalvono.dsmail.adapters.AIItem
import com.zalvono.dsmail.adapters.AIWriterItemAdapter
import com.zalvono.dsmail.databinding.FragmentAiAssistantBinding
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel

class AIAssistantFragment : Fragment() {

    companion object {
        private const val FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY = "is_for_reply"

        fun newInstance(isForReply: Boolean): AIAssistantFragment {
            val arguments = Bundle().apply {
                putBoolean(FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY, isForReply)
            }
            return AIAssistantFragment().apply {
                this.arguments = arguments
            }
        }
    }

    private var _viewBinding: FragmentAiAssistantBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so the view getters below must
     * only be used inside the view lifecycle.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val rvFunctionList get() = viewBinding.rvFunctionList
    private val closeButton get() = viewBinding.closeButton
    private val promptButton get() = viewBinding.promptButton
    /**
     * Scoped to requireParentFragment, so this fragment must sit inside another fragment or the
     * first access to the view model throws.
     */
    private val viewModel: AIWriterHostViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentAiAssistantBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFunctionList()
        setupCloseButton()
        setupPromptButton()
    }

    override fun onDestroyView() {
        // Releasing the binding lets the old view hierarchy be collected while the fragment
        // instance itself lives on.
        _viewBinding = null
        super.onDestroyView()
    }

    private fun setupFunctionList() {
        val adapter = AIWriterItemAdapter.newInstanceForAssistantPage(::onItemClick)
        rvFunctionList.adapter = adapter
        // With no arguments set, the non-reply list is shown.
        val isForReply = arguments?.getBoolean(FRAGMENT_ARGUMENT_KEY__IS_FOR_REPLY) ?: false
        adapter.submitList(AIItem.getListForAIAssistantPage(isForReply))
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.DiscardSuggestionAndFinishAI)
        }
    }

    private fun setupPromptButton() {
        promptButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.OpenEnterPromptPage)
        }
    }

    private fun onItemClick(item: AIItem) {
        viewModel.dispatch(item.toAIWriterHostIntent())
    }
}
