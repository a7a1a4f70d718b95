/*
 * A dialog lets the user pick a swipe action and reports the choice to its host. newInstance
 * stores the preselected category in the arguments, and onCreate reads it back to build the
 * adapter. The adapter's tap handler forwards the choice to Callbacks and then closes the dialog.
 * onAttach looks up Callbacks on the host activity or the parent fragment, and onDetach clears it.
 * The fragment's tag travels with the choice, so one host can tell several of these dialogs apart.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseSwipeActionAdapter
import com.zalvono.dsmail.databinding.FragmentChooseSwipeActionBinding
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import com.zalvono.dsmail.widget.swipe.SwipeActionCategory

class ChooseSwipeActionFragment : BaseDialogFragment() {
    /**
     * The tag is this fragment's own tag, which is null if the dialog was shown without one.
     */
    interface Callbacks {
        fun onChooseAction(tag: String?, category: SwipeActionCategory)
    }

    private var _viewBinding: FragmentChooseSwipeActionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * from checkNotNull.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private lateinit var mAdapter: ChooseSwipeActionAdapter

    private var mCallbacks: Callbacks? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)

        // The safe cast gives null when the argument is missing or of another type, and the
        // adapter then checks no row.
        val selectSwipeAction = arguments?.getSerializable(FRAGMENT_ARGUMENT__SELECTED_ACTION) as? SwipeActionCategory
        // The adapter is built once per fragment instance in onCreate, so it is reused if the view
        // is recreated.
        mAdapter = ChooseSwipeActionAdapter(requireContext(), selectSwipeAction) { swipeActionCategory ->
            notifyOnChooseAction(swipeActionCategory)
            // The choice is delivered before the dialog closes.
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentChooseSwipeActionBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = viewBinding.rvSwipeActions

        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
            itemAnimator = SwipeDismissItemAnimator()
            addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
            // The item count is constant, so the list's size never changes with its content.
            setHasFixedSize(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked first and the parent fragment second; if neither implements
        // Callbacks, mCallbacks stays null and choices are dropped.
        mCallbacks = context as? Callbacks ?: parentFragment as? Callbacks
    }

    override fun onDestroyView() {
        // Releases view references once the view is gone while the fragment itself lives on.
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    private fun notifyOnChooseAction(swipeActionCategory: SwipeActionCategory) {
        // Does nothing while detached or when no host implements Callbacks.
        mCallbacks?.onChooseAction(tag, swipeActionCategory)
    }

    companion object {
        private const val FRAGMENT_ARGUMENT__SELECTED_ACTION = "selected_action"
        fun newInstance(actionCategory: SwipeActionCategory): ChooseSwipeActionFragment {
            val bundle = Bundle().apply {
                putSerializable(FRAGMENT_ARGUMENT__SELECTED_ACTION, actionCategory)
            }
            return ChooseSwipeActionFragment().apply {
                arguments = bundle
            }
        }

    }
}
