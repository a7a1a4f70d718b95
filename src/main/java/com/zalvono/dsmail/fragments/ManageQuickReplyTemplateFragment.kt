/*
 * Shows the quick-reply templates in a list whose rows can be dragged and swiped, with a normal
 * toolbar and a separate edit-mode toolbar. Templates are loaded into the adapter when the view is
 * created. The whole set is written back whenever the adapter emits a save request, when Enter is
 * pressed in the add field, or when Done is tapped. Edit mode lives in the adapter; entering and
 * leaving it swaps the toolbars and the add row. The mode is saved in instance state and restored
 * by replaying the Edit menu handler, which must run after the toolbar menus are built.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.QuickReplyTemplateAdapter
import com.zalvono.dsmail.databinding.FragmentManageQuickReplyTemplatesBinding
import com.zalvono.dsmail.providers.util.QuickReplyUtils
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import io.reactivex.disposables.Disposable

class ManageQuickReplyTemplateFragment : BaseFragment() {
    /**
     * Set in `onCreateView`. The `viewBinding` getter throws if read before the layout has been
     * inflated.
     */
    private var _viewBinding: FragmentManageQuickReplyTemplatesBinding? = null
    private val viewBinding get() = checkNotNull(_viewBinding)
    /**
     * These getters read through the binding on every access, so they always refer to the current
     * view.
     */
    private val toolbar: Toolbar get() = viewBinding.toolbar
    private val editModeToolbar: Toolbar get() = viewBinding.toolbarEditMode
    private val layoutAddTemplate: View get() = viewBinding.layoutAddQuickReplyTemplate
    private val addTemplateEditText: EditText get() = viewBinding.etAddQuickReplyTemplate
    private val recyclerView: RecyclerView get() = viewBinding.rvQuickReplyTemplates
    /**
     * Subscription to the adapter's save requests. It is disposed in `onDestroyView` so no save
     * runs after the view is gone.
     */
    private var mDisposableSaveData: Disposable? = null

    /**
     * Created with the fragment rather than the view. Because the instance is retained, the
     * template list survives view rebuilds.
     */
    private val mAdapter = QuickReplyTemplateAdapter()
    /**
     * Replaced with fresh instances in `setupRecyclerView` on each view creation, after the
     * previous ones were released in `onDestroyView`.
     */
    private var mRecyclerViewDragDropManager = RecyclerViewDragDropManager()
    private var mRecyclerViewSwipeManager = SynoRecyclerViewSwipeManager()
    private lateinit var mWrappedAdapter: RecyclerView.Adapter<*>

    companion object {
        private const val STATE_KEY__IS_IN_EDIT_MODE = "is_in_edit_mode"

        fun newInstance(): ManageQuickReplyTemplateFragment {
            return ManageQuickReplyTemplateFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _viewBinding = FragmentManageQuickReplyTemplatesBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every emission from the adapter writes the full data set back through `saveData`.
        mDisposableSaveData = mAdapter.observableRequestSaveData.subscribe { saveData() }
        loadData()
        setupRecyclerView()
        initToolbar()
        // Restore edit mode after a configuration change
        if (savedInstanceState?.getBoolean(STATE_KEY__IS_IN_EDIT_MODE, false) == true) {
            // Reuses the Edit handler, so a restore also closes swipes and enters edit mode. It
            // must follow `initToolbar`, because the menu item is looked up in the menu inflated
            // there.
            onOptionsItemSelected(toolbar.menu.findItem(R.id.menu_item_edit))
        }
    }

    private fun setupRecyclerView() {
        mRecyclerViewDragDropManager = RecyclerViewDragDropManager()
        mRecyclerViewSwipeManager = SynoRecyclerViewSwipeManager()
        val touchGuardManager = RecyclerViewTouchActionGuardManager()
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true)
        touchGuardManager.setEnabled(true)
        // The drag-drop wrapper wraps the plain adapter and the swipe wrapper wraps that, so the
        // RecyclerView gets the outermost layer. `releaseAll` in `onDestroyView` unwinds this
        // chain.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter)
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mWrappedAdapter
        recyclerView.itemAnimator = RefactoredDefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        touchGuardManager.attachRecyclerView(recyclerView)
        mRecyclerViewSwipeManager.attachRecyclerView(recyclerView)
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView)
        // Only the key-down of Enter is acted on and consumed, so one press adds at most one
        // template. Other keys fall through to the EditText.
        addTemplateEditText.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                addItemIfExistAndSaveData()
                true
            } else
                false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The retained instance keeps mAdapter across configuration changes. The view, binding,
        // managers and subscription are still rebuilt each time.
        retainInstance = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in `onViewCreated` to re-enter edit mode after the view is rebuilt.
        outState.putBoolean(STATE_KEY__IS_IN_EDIT_MODE, isInEditMode)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // Ends any drag still in progress before the fragment pauses.
        mRecyclerViewDragDropManager.cancelDrag()
        super.onPause()
    }

    override fun onDestroyView() {
        mRecyclerViewDragDropManager.release()
        mRecyclerViewSwipeManager.release()
        // Guards the case where `setupRecyclerView` never ran, leaving the lateinit unset.
        if (::mWrappedAdapter.isInitialized) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter)
        }
        recyclerView.itemAnimator = null
        recyclerView.adapter = null
        mDisposableSaveData?.dispose()
        mDisposableSaveData = null
        super.onDestroyView()
    }

    private fun initToolbar() {
        // Navigation from edit mode first puts the adapter through `cancelEditing`, then restores
        // the normal toolbars.
        editModeToolbar.setNavigationOnClickListener {
            cancelEditing()
            leaveEditMode()
        }
        ensureMenu(toolbar)
        ensureMenuForEditMode(editModeToolbar)
    }

    /**
     * Builds the toolbar menu by calling the options-menu callbacks directly on the toolbar's own
     * menu, and routes its clicks back to `onOptionsItemSelected`.
     */
    private fun ensureMenu(toolbar: Toolbar) {
        val menu = toolbar.menu
        val menuInflater = MenuInflater(activity)
        onCreateOptionsMenu(menu, menuInflater)
        onPrepareOptionsMenu(menu)
        toolbar.setOnMenuItemClickListener(::onOptionsItemSelected)
    }

    private fun ensureMenuForEditMode(toolbar: Toolbar) {
        val menu = toolbar.menu
        val menuInflater = MenuInflater(activity)
        onCreateEditModeOptionsMenu(menu, menuInflater)
        onPrepareEditModeOptionsMenu(menu)
        toolbar.setOnMenuItemClickListener(::onEditModeOptionsItemSelected)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.quick_reply_template, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_edit -> {
                closeAllSwipe()
                enterEditMode()
                true
            }
            else -> false
        }
    }

    private fun onCreateEditModeOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.quick_reply_template_edit, menu)
    }

    private fun onPrepareEditModeOptionsMenu(menu: Menu) {}

    private fun onEditModeOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Done adds any pending text and saves, switches the adapter back from batch, then
            // leaves edit mode. The add row is hidden in edit mode, so pending text can only be
            // what was typed beforehand.
            R.id.menu_item_done -> {
                addItemIfExistAndSaveData()
                mAdapter.setBatchToNormal()
                leaveEditMode()
                true
            }
            else -> false
        }
    }

    /**
     * `isInEditMode` reads the flag set by `setIsEdit(true)` here, so back handling and state
     * saving follow this call.
     */
    private fun enterEditMode() {
        toolbar.visibility = View.GONE
        editModeToolbar.visibility = View.VISIBLE
        layoutAddTemplate.visibility = View.GONE
        mAdapter.setNormalToBatch()
        mAdapter.setIsEdit(true)
    }

    /**
     * Switching the adapter out of batch mode is left to the callers: Done calls
     * `setBatchToNormal`, the navigation button calls `cancelEditing` first, and `onBackPressed`
     * calls neither.
     */
    private fun leaveEditMode() {
        toolbar.visibility = View.VISIBLE
        editModeToolbar.visibility = View.GONE
        layoutAddTemplate.visibility = View.VISIBLE
        mAdapter.setIsEdit(false)
        recyclerView.requestFocus()
    }

    private fun closeAllSwipe() {
        mRecyclerViewSwipeManager.closeAllSwipe()
    }

    private fun loadData() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let { mAdapter.swapContent(QuickReplyUtils.queryQuickReplyDataSet(it)) }
    }

    private fun saveData() {
        activity?.let { QuickReplyUtils.saveQuickReplyDataSet(it, mAdapter.getDataSet()) }
    }

    private fun addItemIfExistAndSaveData() {
        addItemIfExist()
        saveData()
    }

    private fun addItemIfExist() {
        // Empty text is ignored, but whitespace-only text passes `isNotEmpty` and is added.
        // Clearing the field afterwards keeps a second Enter or Done from adding the same text
        // again.
        addTemplateEditText.text?.toString()?.let {
            if (it.isNotEmpty()) {
                mAdapter.addItem(it)
                clearAddItem()
            }
        }
    }

    private fun clearAddItem() {
        addTemplateEditText.text?.clear()
    }

    private fun cancelEditing() {
        mAdapter.setNormalToBatch()
    }

    /**
     * Returns true when the back press was consumed by leaving edit mode, and false to let the
     * host handle it.
     */
    fun onBackPressed(): Boolean {
        if (isInEditMode) {
            leaveEditMode()
            return true
        } else {
            return false
        }
    }

    /**
     * Derived from the adapter, so there is no separate flag to keep in sync.
     */
    private val isInEditMode: Boolean
        get() = mAdapter.isEditMode()
}
