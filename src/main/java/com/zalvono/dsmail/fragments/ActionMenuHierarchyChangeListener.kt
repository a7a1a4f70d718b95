/*
 * Reacts to views added to a menu's view group. Only ActionMenuItemView children get a long-click
 * handler, and that handler reads the title from the item's data at the time of the press.
 */
package com.zalvono.dsmail.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.FragmentActivity

/**
 * Each action button added to the bottom action menu shows its title on a long press.
 */
internal class ActionMenuHierarchyChangeListener(
    private val viewBinding: BaseThreadListFragment.ViewBinding,
    private val activity: FragmentActivity?
) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        val itemView = child as? ActionMenuItemView ?: return
        itemView.setOnLongClickListener {
            val title = itemView.itemData?.title
            // Returning false when there is no activity or no title leaves the long press
            // unconsumed, so no toast appears and other long-press handling can still run.
            val context = activity ?: return@setOnLongClickListener false
            if (title.isNullOrEmpty()) {
                return@setOnLongClickListener false
            }
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show()
            true
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
