/*
 * Shows the toolbar actions from PreferenceUtilities in a drag-and-drop list inside a dialog, and
 * saves the list back when the dialog is dismissed. The plain adapter is wrapped by a
 * RecyclerViewDragDropManager, and the RecyclerView displays that wrapped adapter. The list is
 * wired in onViewCreated and torn down in onDestroyView. The save in onDismiss reads from the
 * adapter, which outlives the view. In two-column mode the saved list is also posted on the
 * helper's event bus.
 */
package com.zalvono.dsmail.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.adapters.PersonalizeToolbarAdapter
import com.zalvono.dsmail.databinding.FragmentPersonalizeToolbarBinding
import com.zalvono.dsmail.model.datachanged.PersonalizeToolbarChangeEvent
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.util.PersonalizeToolbarHelper
import com.zalvono.dsmail.util.ViewUtilities

class PersonalizeToolbarDialogFragment : BaseDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Reading viewBinding, mToolbar or
     * mRecyclerView outside that span throws IllegalStateException through checkNotNull.
     */
    private var _viewBinding: FragmentPersonalizeToolbarBinding? = null
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val mToolbar: Toolbar get() = viewBinding.toolbar
    private val mRecyclerView: RecyclerView get() = viewBinding.rvActions
    private val mRecyclerViewDragDropManager by lazy { RecyclerViewDragDropManager() }
    /**
     * Created on first use, which is initRecyclerView's access to mWrappedAdapter. It holds the
     * stored toolbar list as read at that moment and is kept for the fragment's lifetime.
     */
    private val mAdapter by lazy { PersonalizeToolbarAdapter(PreferenceUtilities.getPersonalizeToolbar()) }
    private val mWrappedAdapter by lazy { mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built, and the layout's own toolbar takes the place of a
        // dialog title.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onPause() {
        super.onPause()
        // Abandons a drag still in progress once the fragment is no longer in the foreground.
        mRecyclerViewDragDropManager.cancelDrag()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mRecyclerViewDragDropManager.release()
        mRecyclerView.itemAnimator = null
        mRecyclerView.adapter = null

        WrapperAdapterUtils.releaseAll(mWrappedAdapter)

        // Cleared last because the steps above still read mRecyclerView through the binding.
        _viewBinding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _viewBinding = FragmentPersonalizeToolbarBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // handle toolbar without having to invoke activity.setSupportActionBar()
        if (ViewUtilities.isLargeScreen(resources)) {
            mToolbar.navigationIcon = null
        } else {
            mToolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        initRecyclerView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Whatever order the adapter holds at dismissal is the order that gets stored.
        val itemList = mAdapter.itemList
        PreferenceUtilities.setPersonalizeToolbar(itemList)
        if (MainActivity.isTwoColumns) {
            // post the event when split view is available
            PersonalizeToolbarHelper.eventBus.postSticky(PersonalizeToolbarChangeEvent(itemList))
        }
    }

    private fun initRecyclerView() {
        // layout manager
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // item animator
        mRecyclerViewDragDropManager.isCheckCanDropEnabled = true
        val animator = DraggableItemAnimator()
        mRecyclerView.itemAnimator = animator

        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mWrappedAdapter  // requires *wrapped* adapter
        // Hooks the drag manager's touch handling onto the list after the wrapped adapter has been
        // set.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PersonalizeToolbarDialogFragment {
            return PersonalizeToolbarDialogFragment()
        }
    }
}
