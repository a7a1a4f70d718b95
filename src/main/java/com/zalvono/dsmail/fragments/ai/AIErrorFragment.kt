/*
 * Shows an error message inside an AI writer flow hosted by a parent fragment, and lets the user
 * step back or close. The message is put into the arguments bundle by newInstance and read once
 * the view exists. Both buttons send intents to the view model shared with the parent fragment, so
 * this fragment only works as a child of another fragment.
 */
package com.zalvono.dsmail.fragments.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalvono.dsmail.databinding.FragmentAiErrorBinding
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel

class AIErrorFragment : Fragment() {

    /**
     * The view model is owned by the parent fragment, so this fragment and its siblings see the
     * same state; requireParentFragment throws if the fragment is not nested.
     */
    private val viewModel: AIWriterHostViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    private var _viewBinding: FragmentAiErrorBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the binding is used before onCreateView or
     * after onDestroyView.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val errorTextView get() = viewBinding.tvError
    private val backIcon get() = viewBinding.backIcon
    private val closeButton get() = viewBinding.closeButton


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentAiErrorBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupErrorTextView()
        setupBackIcon()
        setupCloseButton()
    }

    override fun onDestroyView() {
        // The binding is cleared because the fragment can outlive its view, and the binding would
        // otherwise keep the old view tree alive.
        _viewBinding = null
        super.onDestroyView()
    }


    private fun setupErrorTextView() {
        // requireArguments throws if newInstance was bypassed and no bundle was set; a missing key
        // gives null, which leaves the text empty.
        errorTextView.text = requireArguments().getString(FRAGMENT_ARGUMENT_KEY__ERROR_MESSAGE)
    }

    private fun setupBackIcon() {
        backIcon.setOnClickListener { viewModel.dispatch(AIWriterHostIntent.LeavePage) }
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener { viewModel.dispatch(AIWriterHostIntent.DiscardSuggestionAndFinishAI) }
    }


    companion object {
        private const val FRAGMENT_ARGUMENT_KEY__ERROR_MESSAGE = "error_message"

        fun newInstance(errorMessage: String): AIErrorFragment {
            val args = Bundle()
            // The message goes into the arguments rather than a field so the framework restores it
            // when it recreates the fragment.
            args.putString(FRAGMENT_ARGUMENT_KEY__ERROR_MESSAGE, errorMessage)
            return AIErrorFragment()
                .apply { arguments = args }
        }
    }
}
