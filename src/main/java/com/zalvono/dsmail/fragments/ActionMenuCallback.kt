package com.zalvono.dsmail.fragments

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import com.zalvono.dsmail.model.action.ActionHelper
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil

/**
 * Bottom action menu of the thread list in selection mode: applies the chosen action to the
 * selected threads, and leaves selection mode for actions that take the threads out of the list.
 */
internal class ActionMenuCallback(
    private val viewBinding: BaseThreadListFragment.ViewBinding,
    private val fragment: BaseThreadListFragment
) : MenuBuilder.Callback {

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val menuActionId = item.itemId
        FirebaseEventUtil.logThreadListActon(ActionHelper.getUdcActionFromMenuActionId(menuActionId))
        fragment.mActionHelper.applyMenuAction(viewBinding.getSelectedThreadList(), menuActionId)
        if (ActionHelper.shouldLeaveSelection(menuActionId)) {
            fragment.leaveSelectionMode()
        }
        return true
    }

    override fun onMenuModeChange(menu: MenuBuilder) {}
}
