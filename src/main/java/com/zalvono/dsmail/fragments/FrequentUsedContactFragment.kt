/*
 * A dialog lists frequently used contacts and offers a toolbar action that resets their usage
 * counts. The adapter and ContactManager come from dependency injection. The RecyclerView gets the
 * adapter wrapped by a swipe manager, a touch guard, and dividers only for the view types the
 * adapter names. Reset asks for confirmation, clears every count in ContactManager and then has
 * the adapter reload its list.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.magiepooh.recycleritemdecoration.ItemDecorations
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.FrequentUsedContactAdapter
import com.zalvono.dsmail.databinding.FragmentRecipientListBinding
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import javax.inject.Inject

class FrequentUsedContactFragment : BaseDialogFragment() {

    private var _viewBinding: FragmentRecipientListBinding? = null
    private val viewBinding get() = checkNotNull(_viewBinding)

    @Inject
    lateinit var mAdapter: FrequentUsedContactAdapter

    @Inject
    lateinit var mContactManager: ContactManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun setupFragmentComponent() {
        // Fills the two lateinit @Inject fields; any use of them before this runs throws.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentRecipientListBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        setupRecyclerView()
    }

    private fun initToolbar() {
        viewBinding.toolbar.run {
            setTitle(R.string.common_contact)
            inflateMenu(R.menu.frequent_used_contact)
            // The toolbar inflates its own menu, so its clicks are routed into
            // onOptionsItemSelected by hand.
            setOnMenuItemClickListener { onOptionsItemSelected(it) }
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = viewBinding.rvRecipient
        val touchActionGuardManager = RecyclerViewTouchActionGuardManager().apply {
            setInterceptVerticalScrollingWhileAnimationRunning(true)
            isEnabled = true
        }

        val swipeManager = SynoRecyclerViewSwipeManager()

        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            // The RecyclerView receives the swipe-wrapped adapter, not mAdapter itself, so the
            // swipe manager can work through that wrapper.
            adapter = swipeManager.createWrappedAdapter(mAdapter)
            itemAnimator = RefactoredDefaultItemAnimator()

            // Only the view types listed in viewTypesWithDivider get a divider; all other rows are
            // drawn without one.
            ItemDecorations.vertical(activity).apply {
                mAdapter.viewTypesWithDivider.forEach { viewType ->
                    type(viewType, R.drawable.listitem_divider_over_light)
                }

            }.run {
                addItemDecoration(create())
            }

        }

        touchActionGuardManager.attachRecyclerView(recyclerView)
        swipeManager.attachRecyclerView(recyclerView)
    }

    /**
     * Returns true only for the reset item; any other item is left unhandled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_reset -> {
                showResetDialog()
                return true
            }
        }
        return false
    }

    private fun showResetDialog() {
        // Shows nothing if the fragment is not attached to an activity.
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.action_reset)
            .setMessage(R.string.confirm_reset_common_contact)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                mContactManager.clearAllCount()
                // Runs after the counts are cleared, so the reloaded list reflects the reset.
                mAdapter.updateContactList()
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    override fun onDestroyView() {
        // Releases view references once the view is destroyed.
        _viewBinding = null
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): FrequentUsedContactFragment {
            return FrequentUsedContactFragment().apply {
                // Takes no parameters; the arguments bundle stays empty.
                arguments = Bundle()
            }
        }

    }
}
