/*
 * Shows the quick templates in a dialog, where the user can add one through a text field or switch
 * to an edit mode that uses a second toolbar. Templates are loaded from QuickTemplateUtils into
 * the adapter when the view is created. They are saved back each time the adapter emits on
 * observableRequestSaveData, when Enter is pressed in the text field, and when Done is chosen. The
 * adapter reaches the RecyclerView only through a drag-drop wrapper, which is set up with the view
 * and released in onDestroyView. Edit mode is kept by the adapter, saved in the instance state,
 * and restored by replaying a tap on the edit menu item.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.QuickTemplateAdapter
import com.zalvono.dsmail.databinding.FragmentManageQuickTemplatesBinding
import com.zalvono.dsmail.providers.QuickTemplateUtils
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration

import io.reactivex.disposables.Disposable

class ManageQuickTemplateFragment : BaseDialogFragment() {
    private val mAdapter: QuickTemplateAdapter = QuickTemplateAdapter()
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null
    private var mRecyclerViewDragDropManager: RecyclerViewDragDropManager? = null
    private var mDisposableSaveData: Disposable? = null
    private var _viewBinding: FragmentManageQuickTemplatesBinding? = null
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val toolbar get() = viewBinding.toolbar
    private val editModeToolbar get() = viewBinding.toolbarEditMode
    private val layoutAddTemplate get() = viewBinding.layoutAddQuickTemplate
    private val addTemplateEditText get() = viewBinding.etAddQuickTemplate
    private val recyclerView get() = viewBinding.rvQuickTemplates

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // In edit mode, Back discards the edits and leaves edit mode instead of closing the
            // dialog; in any other case it returns false, so the dialog's default key handling
            // runs.
            setOnKeyListener { _, _, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && isInEditMode) {
                    leaveWithCancelEditing()
                    return@setOnKeyListener true
                }
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentManageQuickTemplatesBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription is kept so that onDestroyView can dispose of it; until then, every save
        // request from the adapter writes the whole data set.
        mDisposableSaveData = mAdapter.observableRequestSaveData.subscribe { saveData() }

        // initToolbar must run before the restore check below, because findItem only finds the
        // edit item once ensureMenu has inflated the toolbar menu.
        loadData()
        setupRecyclerView()
        initToolbar()

        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY__IS_IN_EDIT_MODE, false)) {
            val editMenuItem = toolbar.menu.findItem(R.id.menu_item_edit)
            onOptionsItemSelected(editMenuItem)
        }
    }

    private fun setupRecyclerView() {
        mRecyclerViewDragDropManager = RecyclerViewDragDropManager()
        // The RecyclerView is given the wrapped adapter, while data calls keep going to mAdapter
        // directly.
        mWrappedAdapter = mRecyclerViewDragDropManager!!.createWrappedAdapter(mAdapter)

        recyclerView.apply {

            layoutManager = LinearLayoutManager(activity)
            adapter = mWrappedAdapter
            itemAnimator = RefactoredDefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        }

        // Attached only after the adapter and layout manager are set on the list.
        mRecyclerViewDragDropManager!!.attachRecyclerView(recyclerView)

        // Enter adds the typed text and saves; returning true consumes the key, so it does not
        // reach the field.
        addTemplateEditText.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                addItemIfExistAndSaveData()
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment instance is retained across configuration changes, so mAdapter outlives the
        // view, and the data is still reloaded in onViewCreated.
        retainInstance = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is read from the adapter's own edit state, not from which toolbar is visible.
        outState.putBoolean(STATE_KEY__IS_IN_EDIT_MODE, isInEditMode)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        if (null != mRecyclerViewDragDropManager) {
            // A drag in progress is cancelled so that it does not carry on past the pause.
            mRecyclerViewDragDropManager!!.cancelDrag()
        }

        super.onPause()
    }

    override fun onDestroyView() {
        // Teardown goes from the drag manager, to the wrapper adapters, to the RecyclerView's
        // references, and then to the save subscription, so no save fires after the view is gone.
        if (null != mRecyclerViewDragDropManager) {
            mRecyclerViewDragDropManager!!.release()
            mRecyclerViewDragDropManager = null
        }

        if (null != mWrappedAdapter) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter)
        }

        recyclerView.apply {
            itemAnimator = null
            adapter = null
        }

        mDisposableSaveData?.dispose()
        mDisposableSaveData = null

        super.onDestroyView()
    }

    private fun initToolbar() {
        // The edit toolbar's navigation button works like Back in edit mode, discarding the edits.
        editModeToolbar.setNavigationOnClickListener { leaveWithCancelEditing() }

        ensureMenu(toolbar)
        ensureMenuForEditMode(editModeToolbar)

    }

    private fun leaveWithCancelEditing() {
        cancelEditing()
        leaveEditMode()
    }

    private fun ensureMenu(toolbar: Toolbar) {
        val menu = toolbar.menu
        val menuInflater = MenuInflater(activity)
        // The toolbars are not the host's options menu, so the fragment calls its own menu
        // callbacks by hand to fill them and route item clicks.
        onCreateOptionsMenu(menu, menuInflater)
        onPrepareOptionsMenu(menu)
        toolbar.setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
    }

    private fun ensureMenuForEditMode(toolbar: Toolbar) {
        val menu = toolbar.menu
        val menuInflater = MenuInflater(activity)
        onCreateEditModeOptionsMenu(menu, menuInflater)
        onPrepareEditModeOptionsMenu(menu)
        toolbar.setOnMenuItemClickListener { item -> onEditModeOptionsItemSelected(item) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.quick_template, menu)
    }

    private fun onPrepareEditModeOptionsMenu(menu: Menu) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_edit) {
            enterEditMode()
            return true
        }

        return false
    }

    private fun onCreateEditModeOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The base options-menu hook runs first, and then the edit-mode menu is inflated into the
        // edit toolbar.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.quick_template_edit, menu)
    }

    private fun onEditModeOptionsItemSelected(item: MenuItem): Boolean {
        // Done first adds and saves any text left in the field, then calls setBatchToNormal before
        // leaving edit mode; cancelling calls setNormalToBatch instead.
        if (item.itemId == R.id.menu_item_done) {
            addItemIfExistAndSaveData()
            mAdapter.setBatchToNormal()
            leaveEditMode()
            return true
        }

        return false
    }

    private fun enterEditMode() {
        with(toolbar) {
            // Entering edit mode hides the normal toolbar and the add row, so no new template can
            // be typed while editing.
            visibility = View.GONE
        }
        with(editModeToolbar) {
            visibility = View.VISIBLE
        }
        with(layoutAddTemplate) {
            visibility = View.GONE
        }

        mAdapter.setNormalToBatch()
        mAdapter.setIsEdit(true)
    }

    private fun leaveEditMode() {
        with(toolbar) {
            visibility = View.VISIBLE
        }
        with(editModeToolbar) {
            visibility = View.GONE
        }
        with(layoutAddTemplate) {
            visibility = View.VISIBLE
        }

        mAdapter.setIsEdit(false)
        // Moves focus off the toolbar that is now hidden.
        recyclerView.requestFocus()
    }

    private fun loadData() {
        // With no attached activity, nothing is loaded and the adapter keeps its current content.
        val context = activity ?: return

        val dataSet = QuickTemplateUtils.queryQuickTemplateDataSet(context)
        mAdapter.swapContent(dataSet)
    }

    private fun saveData() {
        // Without an activity the save is silently skipped, so changes made while detached are not
        // written.
        val context = activity ?: return

        val dataSet = mAdapter.dataSet
        QuickTemplateUtils.saveQuickTemplateDataSet(context, dataSet)
    }

    private fun addItemIfExistAndSaveData() {
        addItemIfExist()
        saveData()
    }

    private fun addItemIfExist() {
        val content = addTemplateEditText.text?.toString()
        // Null or empty text adds nothing, but addItemIfExistAndSaveData still saves the current
        // list.
        if (!content.isNullOrEmpty()) {
            mAdapter.addItem(content)
            clearAddItem()
        }
    }

    private fun clearAddItem() {
        addTemplateEditText.text?.clear()
    }

    private fun cancelEditing() {
        mAdapter.setNormalToBatch()
    }

    /**
     * Edit mode has no field of its own in the fragment; it always reflects the adapter.
     */
    private val isInEditMode: Boolean
        get() = mAdapter.isEditMode

    companion object {
        /**
         * The key under which onSaveInstanceState stores the edit-mode flag for onViewCreated to
         * read.
         */
        private const val STATE_KEY__IS_IN_EDIT_MODE = "is_in_edit_mode"

        fun newInstance(): ManageQuickTemplateFragment {
            return ManageQuickTemplateFragment()
        }
    }
}
