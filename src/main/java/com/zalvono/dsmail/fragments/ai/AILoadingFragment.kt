/*
 * Shows a waiting screen while AI text is generated, inside a parent fragment's AI writer flow.
 * Its only action is a stop button, which dispatches StopGenerating to the view model the parent
 * fragment owns.
 */
package com.zalvono.dsmail.fragments.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalvono.dsmail.databinding.FragmentAiLoadingBinding
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.AIWriterHostViewModel

class AILoadingFragment : Fragment() {

    /**
     * Scoping the view model to the parent fragment lets the stop request reach the same instance
     * that runs the generation.
     */
    private val viewModel: AIWriterHostViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    private var _viewBinding: FragmentAiLoadingBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, when no binding exists.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val stopButton get() = viewBinding.stopButton


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentAiLoadingBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupStopButton()
    }

    private fun setupStopButton() {
        stopButton.setOnClickListener {
            viewModel.dispatch(AIWriterHostIntent.StopGenerating)
        }
    }

    override fun onDestroyView() {
        // Released here because the view is destroyed before the fragment itself.
        _viewBinding = null
        super.onDestroyView()
    }
}
